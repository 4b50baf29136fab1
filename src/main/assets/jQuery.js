/* A minimal stand-in for the $ helper the page scripts use: $(selector) -> list with each(fn) and ready(fn). */
(function (w) {
  function Q(nodes) { this.nodes = nodes; }
  Q.prototype.each = function (fn) { for (var i = 0; i < this.nodes.length; i++) fn.call(this.nodes[i], i, this.nodes[i]); return this; };
  w.$ = function (s) {
    if (typeof s === 'function') { if (document.readyState !== 'loading') s(); else document.addEventListener('DOMContentLoaded', s); return; }
    return new Q(document.querySelectorAll(s));
  };
})(window);
