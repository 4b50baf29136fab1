/* Runs the lazy image loader at start and on scroll. */
$(function () { window.lazyLoad(); });
window.addEventListener('scroll', function () { window.lazyLoad(); });
