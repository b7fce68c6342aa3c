var inlined = true;
function callEcho(text) {
    return $controller$.echo(text);
}
