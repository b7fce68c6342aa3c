document.getElementById("hello").addEventListener("click", function () {
    document.getElementById("greeting").textContent = $controller$.greet("page");
});
