/* Stand-in for FusionCharts (Flash charts, which browsers no longer run): render(divId) shows the chart's data,
   read from its data URL (FusionCharts XML: <graph><set name value link/> or <categories> and <dataset>s), as a table. */
function FusionCharts(swf, id, width, height) { this.id = id; }
FusionCharts.prototype.setTransparent = function () {};
FusionCharts.prototype.setDataURL = function (url) { this.url = url; };
FusionCharts.prototype.render = function (divId) {
  var x = new XMLHttpRequest();
  x.open('GET', this.url, true);
  x.onload = function () {
    var div = document.getElementById(divId), g = new DOMParser().parseFromString(x.responseText, 'text/xml').documentElement;
    if (!div || !g) return;
    var t = document.createElement('table'), kids = function (n, tag) { return Array.prototype.slice.call(n.getElementsByTagName(tag)); };
    var addRow = function (cells, head) {
      var r = t.insertRow(-1);
      cells.forEach(function (c) { var d = document.createElement(head ? 'th' : 'td'); if (typeof c == 'string') d.textContent = c; else d.appendChild(c); r.appendChild(d); });
    };
    var name = function (s) {
      var text = s.getAttribute('name') || s.getAttribute('seriesname') || '', link = s.getAttribute('link');
      if (!link) return text;
      var a = document.createElement('a'), js = /^JavaScript:/i.test(link) && unescape(link.substr(11).replace(/\+/g, ' '));
      a.href = js ? '#' : link; a.textContent = text;
      if (js) a.onclick = function () { eval(js); return false; }; // links come URL-encoded
      return a;
    };
    t.className = 'chartData';
    if (g.getAttribute('caption')) t.createCaption().textContent = g.getAttribute('caption');
    var cats = kids(g, 'category');
    if (cats.length) {
      addRow([''].concat(cats.map(function (c) { return c.getAttribute('name') || ''; })), true);
      kids(g, 'dataset').forEach(function (ds) { addRow([name(ds)].concat(kids(ds, 'set').map(function (s) { return s.getAttribute('value') || ''; }))); });
    } else {
      kids(g, 'set').forEach(function (s) { addRow([name(s), s.getAttribute('value') || '']); });
    }
    div.innerHTML = '';
    div.appendChild(t);
  };
  x.send();
};
