/*
 * Renders a rounded rectangle filled with a diagonal two-color gradient, optionally over a stacked
 * translucent drop shadow, and encodes it with ImageIO. Size, arc, colors and shadow come from the
 * two-letter parameter map, and each has a default. The shadow loop leaves the panel's final
 * position and size in left, top, w and h, which the fill and outline then reuse.
 */
package nl.quarara.esp.autoimage;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class PanelBackground {
  public static byte[] create(HashMap map, String extension) throws java.io.IOException {
    return createRectangularPanelBackGroundWithRoundedCorners(map,extension);
  }

  public static byte[] createRectangularPanelBackGroundWithRoundedCorners(HashMap map, String extension) throws java.io.IOException  {
    // Height and width default to 100 and the arc to 0, a square corner; a non-numeric value
    // throws NumberFormatException.
    int height = !map.containsKey("he") ?100:Integer.parseInt((String) map.get("he"));
    int width = !map.containsKey("wi") ?100:Integer.parseInt((String) map.get("wi"));
    int arc = !map.containsKey("rc") ?0:Integer.parseInt((String) map.get("rc"));
    // The key sh alone turns the shadow on. Its value may hold a level, a two-letter direction, or
    // both in either order, so 5, ne, ne8 and 8ne all parse. Values longer than four characters
    // keep the defaults of level 10 toward se.
    boolean drawShadow = map.containsKey("sh");
    String sh = (String) map.get("sh");
    int shadowLevel = 10;
    String shadowDirection = "se";
    if (sh!=null && sh.length()>0) {
      if (sh.length() <=2) {
        if (Character.isDigit(sh.charAt(0)) &&  (sh.length()<2 || Character.isDigit(sh.charAt(1))) ) {
          shadowLevel = Integer.parseInt(sh);
        } else
        if (sh.length()==2) {
          shadowDirection = sh;
        }
      } else
      if (sh.length() <= 4) {
        if (!Character.isDigit(sh.charAt(0))) {
          shadowDirection = sh.substring(0,2);
          shadowLevel = Integer.parseInt(sh.substring(2));
        } else {
          shadowDirection = sh.substring(sh.length()-2);
          shadowLevel = Integer.parseInt(sh.substring(0,sh.length()-2));
        }
      }
    }

    String color1 = (String) map.get("c1");
    if (color1 == null) color1 = "fff";
    String color2 = (String) map.get("c2");
    // A missing c2 repeats c1, giving a flat fill.
    if (color2 == null) color2 = color1;
    int arcHeight = arc;
    int arcWidth = arc;
    HashMap renderHints = new HashMap(4);
    renderHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    renderHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    renderHints.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);

    Color colorFrom = getColor(color1);
    Color colorTo = getColor(color2);
    // The canvas grows by the shadow level along each axis the shadow extends, and twice that for
    // ce. For example, 100x100 with se10 gives 112x112, and the buffer adds one more pixel each
    // way.
    int imageWidth = width+2;
    int imageHeight = height+2;
    if (drawShadow) {
      if ("ce".equals(shadowDirection)) {
        imageWidth +=2*shadowLevel;
        imageHeight +=2*shadowLevel;
      } else if ("no".equals(shadowDirection) || "so".equals(shadowDirection) ) {
        imageHeight +=shadowLevel;
      } else if ("we".equals(shadowDirection) || "ea".equals(shadowDirection) ) {
        imageWidth +=shadowLevel;
      } else {
        imageWidth +=shadowLevel;
        imageHeight +=shadowLevel;
      }
    }
    BufferedImage bi = new BufferedImage(imageWidth+1, imageHeight+1, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bi.createGraphics();
    g2.setStroke(new BasicStroke(1));
    g2.setRenderingHints(renderHints);
    int left = 0;
    int top = 0;
    int w = width;
    int h = height;
    int aw = arcWidth;
    int ah = arcHeight;
    if (drawShadow) {
      for (int i=0; i<=shadowLevel; i++) {
        // Apart from the final pass, only layers 0 to 3 are drawn, or layers up to level/15 when
        // that is larger. Level 10 draws layers 0 to 3.
        if (i>3 && i> (shadowLevel/15) && i!=shadowLevel) continue;
        if ("ce".equals(shadowDirection)) {
          w = width+(shadowLevel - i)*2;
          h = height+(shadowLevel - i)*2;
          aw = arcWidth+(shadowLevel - i);
          ah = arcHeight+(shadowLevel - i);
          top = i;
          left = i;
        } else if ("no".equals(shadowDirection)) {
          top = i;
        } else if ("ne".equals(shadowDirection)) {
          top = i;
          left = shadowLevel - i;
        } else if ("ea".equals(shadowDirection)) {
          left = shadowLevel - i;
        } else if ("se".equals(shadowDirection)) {
          top = shadowLevel - i;
          left = shadowLevel - i;
        } else if ("so".equals(shadowDirection)) {
          top = shadowLevel - i;
        } else if ("sw".equals(shadowDirection)) {
          top = shadowLevel - i;
          left = i;
        } else if ("we".equals(shadowDirection)) {
          left = i;
        } else if ("nw".equals(shadowDirection)) {
          top = i;
          left = i;
        }
        // The last pass only sets the panel's coordinates, and skipping the fill here keeps the
        // alpha divisor below from reaching zero.
        if (i==shadowLevel) continue;
        RoundRectangle2D shadow =
            new RoundRectangle2D.Float(
              left, top,
              w, h, aw, ah);
        // Alpha rises as layers near the panel: level 10 gives 150/10=15 for layer 0 and 150/7=21
        // for layer 3.
        g2.setColor(new Color(50, 50, 50, 150/Math.min(shadowLevel - i,10)));
        g2.setRenderingHints(renderHints);
        g2.fill(shadow);
      }
    }
    RoundRectangle2D rect =
        new RoundRectangle2D.Float(
          left, top,
          w, h,
          aw, ah);
    // The gradient runs from the image origin to (width, height), whatever the panel's offset.
    g2.setPaint(new GradientPaint(0, 0, colorFrom, width, height, colorTo));
    g2.setRenderingHints(renderHints);
    g2.fill(rect);

    // The outline uses each gradient color darkened by 70, and it keeps the unenlarged arc.
    g2.setPaint( new GradientPaint(0,0,getMatchingInnerColor(colorFrom,70),w, h,getMatchingInnerColor(colorTo,70)));

    g2.setRenderingHints(renderHints);
    g2.drawRoundRect(
      left,top,
      w,h,
      arcWidth, arcHeight);

    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    // ImageIO.write returns false when no writer exists for the extension, which leaves bos empty
    // and yields a zero-length array.
    ImageIO.write(bi, extension, bos);
    return bos.toByteArray();
  }

  /**
   * Pads the string with zeros to three digits, or to at least six, and reads only the first six.
   * A three-digit color scales each digit by 16, so fff gives 240,240,240.
   */
  private static Color getColor(String color) {
    if (color.length()<3) {
      color = color +"000".substring(color.length());
    } else if (color.length()==3 || color.length()>=6) {
    } else {
      color = color +"000000".substring(6 - color.length());
    }
    if (color.length()==3) {
      int color1R = Integer.parseInt(color.substring(0,1),16)*16;
      int color1G = Integer.parseInt(color.substring(1,2),16)*16;
      int color1B = Integer.parseInt(color.substring(2,3),16)*16;
      return new Color(color1R, color1G, color1B);
    } else {
      int color1R = Integer.parseInt(color.substring(0,2),16);
      int color1G = Integer.parseInt(color.substring(2,4),16);
      int color1B = Integer.parseInt(color.substring(4,6),16);
      return new Color(color1R, color1G, color1B);
    }
  }

  /**
   * Darkens each channel by x, but a channel that would go negative is divided by 10 instead: with
   * x at 70, 240 becomes 170 and 50 becomes 5.
   */
  private static Color getMatchingInnerColor(Color colorFrom, int x) {
    int r = colorFrom.getRed();
    int g = colorFrom.getGreen();
    int b = colorFrom.getBlue();
    int newR = r-x<0? r/10:r-x;
    int newG = g-x<0? g/10:g-x;
    int newB = b-x<0? b/10:b-x;
    Color color = new Color(newR, newG, newB);
    return color;
  }
}
