// The functions the pages of HTMLRenderer (classic form post) call.
var isIE, helpWindow, openMenu;

function field(name) { return document.espForm.elements[name]; }
function browserDetect() { isIE = /MSIE|Trident/.test(navigator.userAgent); }
// restores the scroll position and the focus the form carries
function whichCheck() {
  var c = document.getElementById('content-area'), f = field('esp_focus').value;
  if (c) { c.scrollLeft = field('esp_contentArea_scrollLeft').value || 0; c.scrollTop = field('esp_contentArea_scrollTop').value || 0; }
  if (f && document.getElementsByName(f)[0]) document.getElementsByName(f)[0].focus();
  document.addEventListener('click', function () { if (openMenu) openMenu.style.display = 'none'; openMenu = null; });
}
function check(e) {
  var d = document.getElementById('default-action');
  if (e.keyCode == 13 && e.target.tagName != 'TEXTAREA' && d) { d.click(); return false; }
  return true;
}
function espsbmt(id, type, label, download) {
  if (type == 'confirm' && !confirm(label)) return;
  if (type == 'prompt' && prompt(label, '') == null) return;
  if (type == 'alert') alert(label);
  var c = document.getElementById('content-area'), a = document.activeElement;
  field('esp_aid').value = id;
  field('esp_focus').value = a && a.name ? a.name : '';
  if (c) { field('esp_contentArea_scrollLeft').value = c.scrollLeft; field('esp_contentArea_scrollTop').value = c.scrollTop; }
  document.espForm.submit();
}
function showDialog(page, action, actionId, type, header, message) {
  var text = (header ? header + '\n\n' : '') + message;
  var ok = type == 'confirm' ? confirm(text) : (alert(text), true);
  if (!ok || !actionId) return;
  var f = document.espForm, i = document.createElement('input');
  i.type = 'hidden'; i.name = 'esp_dialogAnswer'; i.value = 'true'; f.appendChild(i);
  if (page) field('esp_page').value = page;
  if (action) field('esp_action').value = action;
  espsbmt(actionId, '', '', '');
}
function buttonMouseover(e, id) {
  var m = document.getElementById(id), b = e.currentTarget;
  if (openMenu) openMenu.style.display = 'none';
  m.style.left = b.offsetLeft + 'px'; m.style.top = (b.offsetTop + b.offsetHeight) + 'px';
  m.style.display = 'block'; openMenu = m;
}
function toggle(id) { var o = document.getElementById(id); o.style.display = o.style.display == 'none' ? '' : 'none'; }
function unselectOthers(id, cb) { var bs = document.querySelectorAll('input[id="' + id + '"]'); for (var i = 0; i < bs.length; i++) if (bs[i] != cb) bs[i].checked = false; }
function numberOnly(i) { var v = i.value.replace(/[^0-9-]|(?!^)-/g, ''); if (v != i.value) i.value = v; }
function helpUrl(prefix, app, locale, process, helpId) { return (prefix || '') + (app ? app + '/' : '') + locale + '/' + process + '.html' + (helpId ? '#' + helpId : ''); }
function showHelpScreen(prefix, app, locale, process, helpId) { helpWindow = window.open(helpUrl(prefix, app, locale, process, helpId), 'esphelp'); }
function showHelpWindow(prefix, app, locale, process, helpId) { helpWindow = window.open(helpUrl(prefix, app, locale, process, helpId), 'esphelp', 'width=500,height=400,resizable=yes,scrollbars=yes'); }
function discardHelpWindow() { if (helpWindow && !helpWindow.closed) helpWindow.close(); helpWindow = null; }
