/* Lazy images: an <img data-original="url"> shows its placeholder src until it scrolls into view. */
window.lazyLoad = function () {
  var imgs = document.querySelectorAll('img[data-original]');
  for (var i = 0; i < imgs.length; i++) {
    var img = imgs[i], r = img.getBoundingClientRect();
    if (r.top < window.innerHeight + 200) { img.src = img.getAttribute('data-original'); img.removeAttribute('data-original'); }
  }
};
