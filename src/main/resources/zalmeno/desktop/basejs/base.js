/* The page half of the library: the functions that the Java side calls, and the listener that sends DOM events to Java. */

function mainEvent(event) {
    var data = {
        type: event.type,
        callerId: event.currentTarget.id,
        offsetX: event.offsetX, offsetY: event.offsetY,
        pageX: event.pageX, pageY: event.pageY,
        clientX: event.clientX, clientY: event.clientY,
        screenX: event.screenX, screenY: event.screenY,
        movementX: event.movementX, movementY: event.movementY,
        keyCode: event.keyCode
    };
    $controller$.eventDispacher(JSON.stringify(data));
}

function preventDef(event) {
    event.preventDefault();
}

function addClass(id, className) {
    document.getElementById(id).classList.add(className);
}

function removeClass(id, className) {
    document.getElementById(id).classList.remove(className);
}

function toggleClass(id, className) {
    document.getElementById(id).classList.toggle(className);
}

function hasClass(id, className) {
    return document.getElementById(id).classList.contains(className);
}

function remove(id) {
    var element = document.getElementById(id);
    element.parentNode.removeChild(element);
}

function getBoundingClientRect(id) {
    var rect = document.getElementById(id).getBoundingClientRect();
    return rect.top + ";" + rect.right + ";" + rect.bottom + ";" + rect.left;
}

function isContained(id, containerId) {
    var container = document.getElementById(containerId);
    var element = document.getElementById(id);
    return container !== element && container.contains(element);
}

/* moves the element with this id right after the element with elementId */
function insertAfter(id, elementId) {
    var reference = document.getElementById(elementId);
    reference.parentNode.insertBefore(document.getElementById(id), reference.nextSibling);
}

function insertBefore(id, elementId) {
    var reference = document.getElementById(elementId);
    reference.parentNode.insertBefore(document.getElementById(id), reference);
}

function getScrollTop(id) {
    return document.getElementById(id).scrollTop;
}

function clearSelect(id) {
    var select = document.getElementById(id);
    while (select.options.length > 0) {
        select.remove(0);
    }
}

function error(text) {
    $controller$.error("" + text);
}
