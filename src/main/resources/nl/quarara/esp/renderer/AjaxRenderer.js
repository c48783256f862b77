
/////////////// ESP CLIENT: what the engine above, the rendered HTML and the instructions call //////////////
var wait = false, refresh = false, contentArea = null, activeId, helpWindow, openMenu, focusEl, drag, ctxMenu;

function el(id) { return typeof id == 'string' ? document.getElementById(id) : id; }
function px(v) { return /^-?\d+$/.test(v) ? v + 'px' : v; }
function post() { doPost(null, null, true); }
function up(o, test) { for (; o && o.getAttribute; o = o.parentNode) if (test(o)) return o; return null; }
function tagged(o, tag) { return up(o, function (n) { return n.getAttribute('esptag') == tag; }); }

// page hooks, waiting, blocking
function pageLoaded() {
  document.addEventListener('click', function (e) { if (!onMenu(e.target, true)) hideMenus(); hideContextMenu(); });
  document.addEventListener('mouseover', function (e) { if (!onMenu(e.target)) hideMenus(); });
  document.addEventListener('contextmenu', showContextMenu);
  pageUpdated();
}
function pageUpdated() {
  contentArea = el('content-area');
  hideMenus(); hideContextMenu();
  var f = document.querySelector('[requestFocus=true]') || (resetFocus !== false && getParm('esp_focus') && el('i' + getParm('esp_focus')));
  if (f && f.focus) try { f.focus(); } catch (e) {}
}
function startWait() { wait = true; document.body.style.cursor = 'wait'; }
function stopWait() { wait = false; document.body.style.cursor = ''; }
function blockEvents(e) { e = e || window.event; if (e) { e.preventDefault(); e.stopPropagation(); } return false; }
function isEnabled(o) { return !wait && !o.disabled && o.getAttribute('disabled') != 'true'; }
function checkKeyDown(e) {
  var k = e.keyCode, t = e.target;
  if (k == 116 || (e.ctrlKey && k == 82)) refresh = true;
  else if (k == 40 && focusEl && openMenu) { var i = openMenu.querySelector('.menuItem'); if (i) { i.focus(); return blockEvents(e); } }
  else if (k == 13 && t.tagName != 'TEXTAREA')
    for (var n = t; n && n.querySelectorAll; n = n.parentNode) {
      var d = n.querySelectorAll('[id=default-action]');
      for (var j = 0; j < d.length; j++) if (d[j].offsetParent) { d[j].click(); return blockEvents(e); }
    }
  return true;
}
function gotFocus(o) { focusEl = o; }
function lostFocus() { focusEl = null; }
function removeEventHandler(o, type, f) { o.removeEventListener(type, f); }

// dialogs, help and other windows
function showDialog(id, type, header, message) {
  if (!message) return; // a dialog whose message was cleared
  var text = (header ? header + '\n\n' : '') + message, answer = 'true';
  if (type == 'prompt') answer = prompt(text, '');
  else if (type == 'confirm') answer = confirm(text) ? 'true' : null;
  else alert(text);
  if (id && answer != null) { setParm('esp_dialogAnswer', answer); invokeAction(id); }
}
function helpUrl(prefix, app, locale, process, helpId) { return (prefix || '') + (app ? app + '/' : '') + locale + '/' + process + '.html' + (helpId ? '#' + helpId : ''); }
function showHelpScreen(prefix, app, locale, process, helpId) { helpWindow = window.open(helpUrl(prefix, app, locale, process, helpId), 'esphelp'); }
function showHelpWindow(prefix, app, locale, process, helpId) { helpWindow = window.open(helpUrl(prefix, app, locale, process, helpId), 'esphelp', 'width=500,height=400,resizable=yes,scrollbars=yes'); }
function discardHelpWindow() { if (helpWindow && !helpWindow.closed) helpWindow.close(); helpWindow = null; }
function animateShowWindow(id, top, right, bottom, left, ms) {
  var w = el(id); if (!w) return;
  var s = w.style; s.left = s.border = s.backgroundColor = s.overflow = '';
  if (top != 'null') s.top = px(top); else if (bottom != 'null') s.bottom = px(bottom);
  if (left != 'null') s.left = px(left); else if (right != 'null') s.right = px(right);
  fadeIn(w, 0, 100, ms);
}
function fadeIn(id, from, to, ms) {
  var o = el(id), v = from, step = (to - from) / 10; if (!o) return;
  o.style.opacity = from / 100;
  var t = setInterval(function () { v += step; if (step > 0 ? v >= to : v <= to) { v = to; clearInterval(t); } o.style.opacity = v / 100; }, (ms || 300) / 10);
}
function windowId(w) { return w.parentNode.id; } // the window's span o<uiObjectId>
function windowMoved(d) {
  var w = d.o, id = windowId(w), c = el(id.substr(1) + 'w');
  setParm(id + '.offsetTop', w.offsetTop); setParm(id + '.offsetLeft', w.offsetLeft);
  if (d.r && c) { setParm(id + '.width', c.offsetWidth + 'px'); setParm(id + '.height', c.offsetHeight + 'px'); }
}
function createDragableWindow(id, e) { var w = el(id) || up(e.target, function (n) { return n.getAttribute('dragable'); }); if (w) startDrag(w, e, windowMoved); }
function mouseMoveOnWindow(e) {
  var w = e.currentTarget; hover(w, e);
  w.onmousedown = w.style.cursor ? function (ev) { startDrag(w, ev, windowMoved, el(windowId(w).substr(1) + 'w') || w); return blockEvents(ev); } : null;
}
function ProgressBar(o) {
  var b = el(o.id); if (!b) return;
  b.innerHTML = '<div style="width:' + o.progressstart + '%"></div>';
  setTimeout(function () { b.firstChild.style.width = o.progressend + '%'; }, o.smooth ? 50 : 0);
}

// main windows (one per process), task bar, work bench, skins
function deactivateCurrentActiveWindow() { var m = el('m' + activeId); if (m) m.className = 'main'; }
function activateMainWindow(id) {
  var c = el('content-area'); if (!c) return;
  for (var i = 0; i < c.children.length; i++) { var m = c.children[i]; if (m.tagName == 'DIV' && /^m\d/.test(m.id)) m.className = m.id == 'm' + id ? 'main-active' : 'main'; }
  activeId = id;
}
function removeProcess(id) { var m = el('m' + id); if (m) m.parentNode.removeChild(m); }
function setWorkBenchHeight(h) { var w = el('work-bench'); if (w) w.style.height = px(h); }
function setSkin(skin, css) {
  var ls = document.querySelectorAll('link'), first = true;
  for (var i = 0; i < ls.length; i++) if (ls[i].rel.toLowerCase() == 'stylesheet') { if (!first) ls[i].parentNode.removeChild(ls[i]); first = false; }
  css.split(';').forEach(function (h) { if (h) { var l = document.createElement('link'); l.rel = 'stylesheet'; l.href = h; document.head.appendChild(l); } });
}
function overlay(a, o) { // places a over o
  if (!a || !o) return;
  a.style.left = '0px';
  if (!a.offsetParent) return;
  var r = o.getBoundingClientRect(), p = a.offsetParent.getBoundingClientRect();
  a.style.left = (r.left - p.left) + 'px'; a.style.width = r.width + 'px';
}
function setActiveMainBarButton(id) { overlay(document.querySelector('.activeMainBarToggleButton'), el(id)); }
function setActiveTab(panelId, tabId) { overlay(el(panelId + '_activeTab'), el(tabId)); }
function setIconDisabled(id) { var imgs = el(id) ? el(id).getElementsByTagName('img') : []; for (var i = 0; i < imgs.length; i++) imgs[i].style.opacity = 0.4; }

// menus
function onMenu(t, titleOnly) { return openMenu && (openMenu.previousElementSibling.contains(t) || (!titleOnly && openMenu.contains(t))); }
function hideMenus() { if (openMenu) openMenu.style.display = 'none'; openMenu = null; }
function menuButtonMouseover(e, id) {
  var m = el(id), b = e.currentTarget; if (m == openMenu) return;
  hideMenus(); if (!m) return;
  m.style.left = b.offsetLeft + 'px'; m.style.top = (b.offsetTop + b.offsetHeight) + 'px';
  m.style.display = 'block'; openMenu = m;
}
function buttonOrMenuMouseout(e) { if (openMenu && !(e.relatedTarget && openMenu.contains(e.relatedTarget))) hideMenus(); }

// context menus: espContextMenu="{'icon','label','target','<actionId>|javascript:<js>','msgType','msgLabel','download'},{},..."
function hideContextMenu() { if (ctxMenu) ctxMenu.parentNode.removeChild(ctxMenu); ctxMenu = null; }
function showContextMenu(e) {
  var m = document.createElement('div'), n = e.target, count = 0;
  for (; n && n.getAttribute; n = n.parentNode) {
    var s = n.getAttribute('espContextMenu');
    if (!s) continue;
    s.replace(/^\s*\{|\}\s*$/g, '').split(/\}\s*,\s*\{/).forEach(function (item) {
      var row = document.createElement('div');
      if (!item) { row.className = 'separator'; m.appendChild(row); return; }
      var f = item.replace(/^'|'$/g, '').split("','"), target = f[2] && f[2] != 'null' ? tagged(e.target, f[2]) : null, code = f[3];
      if (f[2] && f[2] != 'null' && !target) return;
      var ctx = target ? target.getAttribute('espoid') || target.id : '';
      row.innerHTML = (f[0] ? '<img src="' + f[0] + '"/>' : '') + f[1];
      if (code) row.onclick = function () {
        hideContextMenu();
        if (/^\d+$/.test(code)) { if (ctx) setParm('espContextedObjectId', ctx); invokeAction(code, f[4], f[5], f[6]); }
        else eval(code.replace(/^javascript:/, '').replace(/#targetId/g, ctx));
      };
      else row.className = 'disabled';
      m.appendChild(row); count++;
    });
    if (n.getAttribute('espContextMenuUnique') == 'true') break;
  }
  hideContextMenu();
  if (!count) return;
  m.className = 'contextMenu'; m.style.left = e.pageX + 'px'; m.style.top = e.pageY + 'px';
  document.body.appendChild(m); ctxMenu = m;
  return blockEvents(e);
}

// scrolling
function scrollEvent(o) { if (o.id && o != contentArea) { setParm(o.id + '_scrollLeft', o.scrollLeft); setParm(o.id + '_scrollTop', o.scrollTop); } }
function tableScrollEvent(o) { scrollEvent(o); var h = el(o.id + 'h'); if (h) h.scrollLeft = o.scrollLeft; }
function setScrollPosition(id, left, top) { var o = el(id); if (o) { if (left != 'null') o.scrollLeft = left; if (top != 'null') o.scrollTop = top; } }

// tables
function row(o) { return up(el(o), function (n) { return n.tagName == 'TR'; }); }
function clickRow(r, e) {
  var t = tagged(r, 'tableDataContent'); if (!t) return;
  var a = t.querySelectorAll('.activerow,.activerow-odd');
  for (var i = 0; i < a.length; i++) a[i].className = a[i].className.replace('activerow', 'tblrow');
  r.className = r.className.replace('tblrow', 'activerow');
  setParm(t.getAttribute('espoid') + '_tActiveRowId', r.id);
}
function setRowFocus(o, on) { var r = row(o); if (r) r.classList.toggle('rowfocus', on == 'true'); }
function setRowCheckBox(cb) { var r = row(cb); if (r) r.classList.toggle('selectedrow', cb.checked); }
function unselectOthers(id, cb) {
  var bs = document.querySelectorAll('input[id="' + id + '"]');
  for (var i = 0; i < bs.length; i++) if (bs[i] != cb && bs[i].checked) { bs[i].checked = false; setParm(bs[i].name, false); setRowCheckBox(bs[i]); }
}
// a table taken at its lower right corner is resized; a header cell <table>c<N> taken at its lower right corner is
// resized, taken elsewhere and dropped on another header it moves its column
function mouseDownOnTable(t, e) {
  var s = t.querySelector('[espoid=tableScrollDiv]'), h = el(s.id + 'h');
  if (edge(t, e)) startDrag(t, e, function () { if (h) h.style.width = s.style.width; setParm(s.id + '_tWidth', s.offsetWidth); setParm(s.id + '_tHeight', s.offsetHeight); }, s);
}
function mouseDownOnTableHeader(c, e) {
  startDrag(c, e, function (d, ev) {
    var id = c.id.split('c'), tr = up(c, function (n) { return n.tagName == 'TR'; }), from = c.parentNode.getAttribute('espColumn');
    c.style.height = '';
    if (d.r) { setParm(id[0] + '_c' + id[1], c.style.width); return; }
    c.style.visibility = 'hidden';
    var to = up(document.elementFromPoint(ev.clientX, ev.clientY), function (n) { return n.getAttribute('espColumn'); });
    c.style.visibility = c.style.position = c.style.left = c.style.top = '';
    if (!to || !tr.contains(to)) return;
    var names = [].map.call(tr.querySelectorAll('[espColumn]'), function (n) { return n.getAttribute('espColumn'); }), at = names.indexOf(to.getAttribute('espColumn'));
    names.splice(names.indexOf(from), 1); names.splice(at, 0, from);
    setParm(id[0] + '_tcseq', names.filter(function (n) { return n != 'selectColumn'; }).join(';')); post();
  });
}

// trees
function parentLi(li) { return up(li.parentNode, function (n) { return n.tagName == 'LI'; }); }
function openTreeNode(e, treeId, id) { setParm(id, 'open'); post(); return blockEvents(e); }
function closeTreeNode(e, treeId, id) { setParm(id, 'close'); post(); return blockEvents(e); }
function selectTreeNode(e, id) { var s = el(id) && el(id).querySelector('span'); if (s) s.classList.add('treeNodeSelected'); setParm(id, 'select'); }
function mouseDownOnTn(treeId, id, e) {
  var li = e.currentTarget, tree = el(treeId);
  blockEvents(e); if (e.button) return;
  document.addEventListener('mouseup', function release(ev) {
    document.removeEventListener('mouseup', release);
    var o = up(ev.target, function (n) { return n.tagName == 'LI' && n.getAttribute('selector'); });
    if (o == li) { setParm(id, 'select'); post(); return; }
    if (!o || !tree.getAttribute('draggingAllowed') || !tree.contains(o) || li.contains(o)) return;
    var to = o.getAttribute('selector') == 'leaf' ? parentLi(o) : o;
    if (!tree.getAttribute('movingBetweenParentsAllowed') && to != parentLi(li)) return;
    dropped(li, parentLi(li) || tree, o);
  });
}
function dropped(o, source, target) { // draggedAndDropped event with the page positions of the three objects
  var r = function (n) { return n.getBoundingClientRect(); }, a = r(o), s = r(source), t = r(target);
  var id = function (n) { return n.getAttribute('espoid') || n.id; };
  setParm('draggedObjectId', id(o)); setParm('sourceObjectId', id(source)); setParm('targetObjectId', id(target));
  setParm('draggedObjectX', Math.round(a.left)); setParm('draggedObjectY', Math.round(a.top));
  setParm('sourceX', Math.round(s.left)); setParm('sourceY', Math.round(s.top));
  setParm('targetX', Math.round(t.left)); setParm('targetY', Math.round(t.top));
  setParm('targetBorderLeft', target.clientLeft); setParm('targetBorderTop', target.clientTop);
  doPost(id(o), 'draggedAndDropped', true);
}

// panels
function toggle(id) { var o = el(id); if (o) { o.style.display = o.style.display == 'none' ? '' : 'none'; setParm(id + '_visible', o.style.display != 'none'); } }
function toggleHideablePanel(id, animations, opened) {
  var p = el(id); if (!p) return;
  opened = p.style.right == '0px' || p.style.right == '0';
  p.style.right = opened ? -p.offsetWidth + 'px' : '0px';
  var s = p.querySelector('.hideablePanel-tab-status');
  if (s) s.style.backgroundImage = opened ? s.style.backgroundImage.replace('minus.png', 'add.png') : s.style.backgroundImage.replace('add.png', 'minus.png');
  setParm(id, opened ? 'closed' : 'opened');
}
function initHideablePanel(id, animations) { var p = el(id); if (p) p.style.right = '0px'; }

// input filters
function upperOnly(i) { i.value = i.value.toUpperCase(); }
function lowerOnly(i) { i.value = i.value.toLowerCase(); }
function numberOnly(i) { var v = i.value.replace(/[^0-9-]|(?!^)-/g, ''); if (v != i.value) i.value = v; }
function decimalOnly(i, dec, group, maxInt, maxFrac) {
  var v = i.value, r = '', point = false, n = 0, f = 0;
  for (var k = 0; k < v.length; k++) {
    var c = v.charAt(k);
    if (c >= '0' && c <= '9') { if (point ? f++ < maxFrac : !(maxInt > 0 && n++ >= maxInt)) r += c; }
    else if (c == dec && !point && maxFrac > 0) { point = true; r += c; }
    else if ((c == group && !point) || (c == '-' && r == '')) r += c;
  }
  if (r != v) i.value = r;
}

// dragging and resizing: an element with resizable="true" is resized when taken at its lower right corner
function edge(o, e) { var r = o.getBoundingClientRect(); return o.getAttribute('resizable') == 'true' && e.clientX > r.right - 10 && e.clientY > r.bottom - 10; }
function hover(o, e) { o.style.cursor = edge(o, e) ? 'se-resize' : ''; }
function startDrag(o, e, done, sized) {
  if (e.button) return;
  var s = sized || o, d = drag = { o: o, s: s, x: e.clientX, y: e.clientY, l: o.offsetLeft, t: o.offsetTop, w: s.offsetWidth, h: s.offsetHeight, r: edge(o, e), done: done };
  if (getComputedStyle(o).position == 'static') { o.style.position = 'relative'; d.l = d.t = 0; d.rel = true; }
  document.addEventListener('mousemove', dragMove, true); document.addEventListener('mouseup', dragEnd, true);
}
function dragMove(e) {
  var d = drag, dx = e.clientX - d.x, dy = e.clientY - d.y;
  if (!d.moved && Math.abs(dx) + Math.abs(dy) < 4) return;
  d.moved = true;
  if (d.r) { d.s.style.width = Math.max(20, d.w + dx) + 'px'; d.s.style.height = Math.max(20, d.h + dy) + 'px'; }
  else { d.o.style.right = d.o.style.bottom = ''; d.o.style.left = d.l + dx + 'px'; d.o.style.top = d.t + dy + 'px'; }
  blockEvents(e);
}
function dragEnd(e) {
  document.removeEventListener('mousemove', dragMove, true); document.removeEventListener('mouseup', dragEnd, true);
  var d = drag; drag = null;
  if (d.moved && d.done) d.done(d, e);
}
function createDragableToolBar(id, e) { startDrag(el(id), e, function (d) { setParm(id + '_left', d.o.offsetLeft); setParm(id + '_top', d.o.offsetTop); }); return blockEvents(e); }
function mouseMoveOnPortlet(e) { hover(e.currentTarget, e); }
function createDragablePortlet(w, e) {
  if (!edge(w, e) && !up(e.target, function (n) { return /window-bar/.test(n.className); })) return;
  startDrag(w, e, function (d) {
    setParm(w.getAttribute('portalId') + '_ppas_' + w.getAttribute('name'), [w.offsetWidth, w.offsetHeight, w.offsetLeft, w.offsetTop].join(','));
  });
  return blockEvents(e);
}

// variable screens: layouts of absolutely placed elements (absles) the user edits
function selAbsles() { return Array.prototype.slice.call(document.querySelectorAll('.absle-selected')); }
function layoutOf(a) { return up(a.parentNode, function (n) { return n.getAttribute('esptag') == 'absolute-layout'; }); }
function vsParm(id, value) { // VariableScreen parameter vs<screen>$<layout>$<element>
  var a = el(id), v = up(a, function (n) { return /variableScreen/.test(n.className); });
  setParm('vs' + v.id + '$' + layoutOf(a).id + '$' + id, value); post();
}
function saveAbsle(a, extra) {
  var s = a.style, l = a.querySelector('.absle-label');
  setParm(layoutOf(a).getAttribute('name') + '$' + a.getAttribute('name'), 'left=' + a.offsetLeft + ',top=' + a.offsetTop +
    (s.width ? ',width=' + parseInt(s.width) : '') + (s.height ? ',height=' + parseInt(s.height) : '') +
    (l && l.style.width ? ',labelwidth=' + parseInt(l.style.width) : '') + (extra || '') + ';');
}
function mouseDownOnVariableScreen(e) {
  var v = e.currentTarget;
  selAbsles().forEach(function (a) { a.classList.remove('absle-selected'); });
  if (edge(v, e)) startDrag(v, e, function () { setParm('vs' + v.id + '$_width' + v.offsetWidth + '_height' + v.offsetHeight, 'adjustScreenSize'); });
}
function mouseMoveOnVariableScreen(e) { hover(e.currentTarget, e); }
function mouseMoveOnAbsle(e) { hover(e.currentTarget, e); e.stopPropagation(); }
function mouseOverOnAbsle(e) { e.currentTarget.classList.add('absle-over'); e.stopPropagation(); }
function mouseOutOnAbsle(e) { e.currentTarget.classList.remove('absle-over'); }
function markAbsleAsSelected(e, a) { a.classList.add('absle-selected'); document.addEventListener('keydown', moveAbsleByKeys); }
function unmarkAbsleAsSelected(e, a) { removeEventHandler(document, 'keydown', moveAbsleByKeys); }
function mouseDownOnAbsle(e) {
  var a = e.currentTarget; e.stopPropagation();
  if (!e.ctrlKey) selAbsles().forEach(function (o) { if (o != a) o.classList.remove('absle-selected'); });
  a.classList.add('absle-selected');
  if (a.getAttribute('dragable') != 'false') startDrag(a, e, absleDropped);
}
function absleDropped(d, e) {
  var a = d.o, from = layoutOf(a);
  a.style.visibility = 'hidden';
  var to = up(document.elementFromPoint(e.clientX, e.clientY), function (n) { return n.getAttribute('esptag') == 'absolute-layout' && n != a; });
  a.style.visibility = '';
  if (d.rel && (!to || to == from)) { a.style.position = a.style.left = a.style.top = ''; return; }
  if (!to || to == from || d.r) { saveAbsle(a); return; }
  var names = [to.getAttribute('name'), to.getAttribute('selector')], inc = a.getAttribute('includeTargets'), exc = a.getAttribute('excludeTargets');
  var has = function (list) { return list && list.split(',').some(function (x) { return names.indexOf(x) >= 0; }); };
  if ((inc && !has(inc)) || has(exc)) { a.style.left = d.l + 'px'; a.style.top = d.t + 'px'; return; }
  dropped(a, from, to);
}
function moveAbsleByKeys(e) {
  var k = { 37: [-1, 0], 38: [0, -1], 39: [1, 0], 40: [0, 1] }[e.keyCode], n = e.shiftKey ? 10 : 1;
  if (!k || /INPUT|SELECT|TEXTAREA/.test(e.target.tagName)) return;
  selAbsles().forEach(function (a) { a.style.left = a.offsetLeft + k[0] * n + 'px'; a.style.top = a.offsetTop + k[1] * n + 'px'; saveAbsle(a); });
  blockEvents(e);
}
function alignSelAbsles(side) {
  var s = selAbsles(), f = s[0];
  s.forEach(function (a) {
    if (side == 'left') a.style.left = f.offsetLeft + 'px';
    if (side == 'right') a.style.left = f.offsetLeft + f.offsetWidth - a.offsetWidth + 'px';
    if (side == 'top') a.style.top = f.offsetTop + 'px';
    if (side == 'bottom') a.style.top = f.offsetTop + f.offsetHeight - a.offsetHeight + 'px';
    saveAbsle(a);
  });
}
function setSpacingSelAbsles(dir) {
  var p = dir == 'horizontal' ? 'Left' : 'Top', s = selAbsles().sort(function (a, b) { return a['offset' + p] - b['offset' + p]; });
  if (s.length < 3) return;
  var first = s[0]['offset' + p], step = (s[s.length - 1]['offset' + p] - first) / (s.length - 1);
  s.forEach(function (a, i) { a.style[p.toLowerCase()] = Math.round(first + i * step) + 'px'; saveAbsle(a); });
}
function sizeSelAbsles(dir) {
  var p = dir == 'horizontal' ? 'width' : 'height', s = selAbsles(), v = s.length && s[0].getBoundingClientRect()[p];
  s.forEach(function (a) { a.style[p] = Math.round(v) + 'px'; saveAbsle(a); });
}
function sizeLabelSelAbsles() {
  var ls = selAbsles().map(function (a) { return a.querySelector('.absle-label'); }).filter(Boolean);
  var w = Math.max.apply(null, ls.map(function (l) { return l.offsetWidth; }));
  ls.forEach(function (l) { l.style.width = w + 'px'; saveAbsle(up(l, function (n) { return n.getAttribute('esptag') == 'absle'; })); });
}
function editLabel(id) {
  var a = el(id.substr(3)), l = el(id), t = prompt('', l ? l.textContent : '');
  if (a && t != null) { saveAbsle(a, ",label='" + t.replace(/'/g, "''") + "'"); post(); }
}
function deleteAbsleFromScreen(id) { vsParm(id, 'delete'); }
function switchLabelPosition(id) { vsParm(id, 'switchLabelOnTop'); }
function fillAbsle(id) { vsParm(id, 'fill'); }
function rebuildScreen(id) { var v = el(id); setParm('vs' + id + '$_width' + v.scrollWidth + '_height' + v.scrollHeight, 'adjustScreenSize'); post(); }

// chart links
function invokeAdapter(page, method, query) {
  setParm('esp_page', page); setParm('esp_action', method);
  query.split('&').forEach(function (kv) { var i = kv.indexOf('='); if (i > 0) setParm(kv.substr(0, i), kv.substr(i + 1)); });
  post();
}
