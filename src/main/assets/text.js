/* Body text: links open in the same view; tables and iframes fit the width. */
$(function () {
  $('#content table, #content iframe').each(function () { this.style.maxWidth = '100%'; });
});
