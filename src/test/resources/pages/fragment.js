function fragmentEcho(text) {
    return $controller$.echo(text);
}
