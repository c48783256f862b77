/* Stand-in for TinyMCE 3 (no build of it runs here): tinyMCE.init leaves each text area as the editor; the page
   posts the text area's value like any other input. */
var tinyMCE = { init: function (settings) {} };
