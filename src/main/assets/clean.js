(function () {
    return document.readyState;
})();
