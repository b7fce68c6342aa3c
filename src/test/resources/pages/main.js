var inlined = true;
var entityText = "&amp;";
function callEcho(text) {
    return $controller$.echo(text);
}
