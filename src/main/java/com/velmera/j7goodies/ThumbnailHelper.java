/*
 * Static image utilities for thumbnails: painting a component into an ARGB image, scaling with
 * bilinear interpolation, fitting a size within bounds while keeping the aspect ratio, and finding
 * a component's offset inside its root pane. renderComponentThumbnail chains the first three;
 * Thumbnail uses the others for clips, scaling and live previews.
 */
package com.velmera.j7goodies;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.JRootPane;

public class ThumbnailHelper {

    /**
     * Draws the whole source stretched onto a new width by height ARGB image, so the caller
     * decides the aspect ratio; width and height must be positive for the BufferedImage
     * constructor.
     */
    public static BufferedImage getScaledImage(BufferedImage image, int width, int height) {
        BufferedImage thumbImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graph2D = thumbImg.createGraphics();

        graph2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graph2D.drawImage(image, 0, 0, width, height, null);
        graph2D.dispose();

        return thumbImg;
    }

    public static Point getComponentLocation(Component com) {
        int x = 0;
        int y = 0;

        // Sums each component's location relative to its parent, stopping at a JRootPane or the
        // top of the hierarchy, whose own location is not added; a button at (5, 5) inside a panel
        // at (10, 40) in a root pane yields (15, 45).
        while (com.getParent() != null && (!(com instanceof JRootPane))) {
            Point loc = com.getLocation();

            x += loc.x;
            y += loc.y;

            com = com.getParent();
        }

        return new Point(x, y);
    }

    public static BufferedImage renderComponent(Component com) {
        BufferedImage image = null;
        int cWidth = com.getWidth();
        int cHeight = com.getHeight();

        // The component must already have a nonzero size, since the image is created from its
        // current width and height.
        image = new BufferedImage(cWidth, cHeight, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) image.getGraphics();

        //
        // Use the component's font
        //
        g.setFont(com.getFont());

        //
        // Turn on AntiAliasing by default
        //
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        //
        // Use the default text antialiasing
        //
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT);

        com.paint(g);

        g.dispose();

        return image;
    }

    public static BufferedImage renderComponentThumbnail(Component com, int maxWidth, int maxHeight) {
        BufferedImage image = renderComponent(com);
        // The size comes from the component rather than from the rendered image; the two have the
        // same dimensions here.
        Dimension dim = computeThumbnailDimension(com, maxWidth, maxHeight);

        image = getScaledImage(image, dim.width, dim.height);

        return image;
    }

    public static Dimension computeThumbnailDimension(Component com, int maxWidth, int maxHeight) {
        int thumbW = maxWidth;
        int thumbH = maxHeight;

        // Landscape sources fit the width first and shrink the height proportionally, then fit the
        // height instead if it overflows. For 800 by 600 in 200 by 120, the height becomes 150,
        // which is too tall, so the result is 160 by 120; a 300 by 600 source gives 60 by 120. The
        // int casts truncate.
        if (com.getWidth() > com.getHeight()) {
            thumbH = (int) (maxWidth * ((double) com.getHeight() / com.getWidth()));

            if (thumbH > maxHeight) {
                thumbH = maxHeight;
                thumbW = (int) (maxHeight * ((double) com.getWidth() / com.getHeight()));
            }
        } else {
            thumbW = (int) (maxHeight * ((double) com.getWidth() / com.getHeight()));

            if (thumbW > maxWidth) {
                thumbW = maxWidth;
                thumbH = (int) (maxWidth * ((double) com.getHeight() / com.getWidth()));
            }
        }

        return new Dimension(thumbW, thumbH);
    }

    public static Dimension computeThumbnailDimension(RenderedImage img, int maxWidth, int maxHeight) {
        int thumbW = maxWidth;
        int thumbH = maxHeight;

        // Applies the same fitting rule as the Component overload, using the image's width and
        // height.
        if (img.getWidth() > img.getHeight()) {
            thumbH = (int) (maxWidth * ((double) img.getHeight() / img.getWidth()));

            if (thumbH > maxHeight) {
                thumbH = maxHeight;
                thumbW = (int) (maxHeight * ((double) img.getWidth() / img.getHeight()));
            }
        } else {
            thumbW = (int) (maxHeight * ((double) img.getWidth() / img.getHeight()));

            if (thumbW > maxWidth) {
                thumbW = maxWidth;
                thumbH = (int) (maxWidth * ((double) img.getHeight() / img.getWidth()));
            }
        }

        return new Dimension(thumbW, thumbH);
    }
}
