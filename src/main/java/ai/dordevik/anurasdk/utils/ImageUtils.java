package ai.dordevik.anurasdk.utils;

import org.opencv.core.Rect;

public class ImageUtils
{
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     *
     * @param width -  total screen width
     * @param height - total screen height
     * @param wRatio -  width ratio defined as the calculated circle radius / (image's shorter side)
     * @return         return a Circle
     */
    public static Circle getCircle(int width, int height, float wRatio)
    {
        Circle circle = new Circle();
        // Find radius
        circle.radius = (int) (width > height ? (float) height * wRatio : (float) width * wRatio);
        circle.centerX = width / 2;
        // Both branches use 18% of the longer side, so the circle's top edge sits 18% down that
        // side. For 1080x1920 with radius 432 the result is 345 + 432 = 777.
        circle.centerY = width > height ? width * 0.18f + circle.radius : (int) (height * 0.18f) + circle.radius;
        return circle;
    }

    /**
     *
     * @param screenWidth -  total screen width
     * @param screenHeight - total screen height
     * @param imageWidth -  image width to be display on the screen
     * @param imageHeight - image height to be display on the screen
     * @return -  FaceTargetBox
     */
    public static FaceTargetBox getFaceTargetBox(int screenWidth, int screenHeight, int imageWidth, int imageHeight)
    {
        FaceTargetBox faceTargetBox = new FaceTargetBox();
        ViewPort viewPort = getImageViewPort(screenWidth, screenHeight, imageWidth, imageHeight);
        // Sizes are percentages of the viewport, not the screen, because the viewport can be wider
        // or taller than the screen.
        faceTargetBox.boxWidth_pct = viewPort.radius * 2.0 / viewPort.viewportWidth * 100;
        faceTargetBox.boxHeight_pct = viewPort.radius * 2.0 / viewPort.viewportHeight * 100;
        faceTargetBox.boxCenterX_pct = 50;
        // The box top sits at 15% of the screen height and its centre is one radius lower. For a
        // 1080x1920 screen and a 640x480 image the viewport is 2560x1920 and the radius is 540.
        // That gives width 42.19%, height 56.25% and centre Y (288 + 540) / 1920 = 43.125%.
        faceTargetBox.boxCenterY_pct = (screenHeight * 0.15 + viewPort.radius - viewPort.viewportY) / viewPort.viewportHeight * 100;
        return faceTargetBox;
    }

    /**
     *
     * @param screenWidth  - screen width
     * @param screenHeight - screen height
     * @param imageWidth   - capture image width
     * @param imageHeight  - capture image height
     * @return ViewPort
     */
    public static ViewPort getImageViewPort(int screenWidth, int screenHeight, int imageWidth, int imageHeight)
    {
        ViewPort viewPort = new ViewPort();
        // Float division means a zero height gives Infinity or NaN instead of throwing.
        float screenAspect = (float) screenWidth / screenHeight;
        float imageAspect = (float) imageWidth / imageHeight;

        AnuLogUtil.d(TAG, "Screen width: " + screenWidth + " height: " + screenHeight + " aspect: " + screenAspect);
        AnuLogUtil.d(TAG, "Image width: " + imageWidth + " height: " + imageHeight + " aspect: " + imageAspect);

        // Image's height matches screen's height and its width is stretched to keep aspect ratio.
        if (imageAspect > screenAspect)
        {
            viewPort.viewportWidth = (int) (screenHeight * imageAspect);
            viewPort.viewportHeight = screenHeight;
            // A negative X crops the overflow equally on both sides. A 2560-wide viewport on a
            // 1080 screen gives -740.
            viewPort.viewportX = (viewPort.viewportWidth - screenWidth) / -2;
            viewPort.viewportY = 0;
            // Half the screen width keeps the target within the visible width.
            viewPort.radius = screenWidth * 0.5;
        }
        else
        {
            viewPort.viewportWidth = screenWidth;
            viewPort.viewportHeight = (int) ((float) screenWidth / imageAspect);
            viewPort.viewportX = 0;
            viewPort.viewportY = (viewPort.viewportHeight - screenHeight) / -2;
            viewPort.radius = screenHeight * 0.5;
        }

        AnuLogUtil.d(TAG, "View port x: " + viewPort.viewportX + " y: " + viewPort.viewportY + " view width: " + viewPort.viewportWidth + " height: " + viewPort.viewportHeight);

        return viewPort;
    }

    /**
     *
     * @param width           -   full image width in pixels.
     * @param height          -   full image height in pixels.
     * @param faceTargetBox   -   the FaceTargetBox that indicates where the face should be.
     * @return                Rect
     */
    public static Rect getTargetRect(int width, int height, FaceTargetBox faceTargetBox)
    {
        int boxWidth = (int) (width * faceTargetBox.boxWidth_pct / 100);
        int boxHeight = (int) (height * faceTargetBox.boxHeight_pct / 100);
        // This converts the centre percentage to a top-left corner.
        int boxX = (int) ((width * faceTargetBox.boxCenterX_pct / 100)) - boxWidth / 2;
        int boxY = (int) ((height * faceTargetBox.boxCenterY_pct / 100)) - boxHeight / 2;
        Rect targetRect = new Rect(boxX, boxY, boxWidth, boxHeight);
        Rect fullImage = new Rect(0, 0, width, height);
        // The box is clipped to the image. If they don't overlap, an empty Rect is returned.
        Rect intersect = rectIntersect(targetRect, fullImage);
        return intersect;
    }

    /**
     * @param a - First rectangle
     * @param b - Second rectangle
     * @return - Intersection area
     */
    public static Rect rectIntersect(Rect a, Rect b)
    {
        // Calculate the coordinates of the intersection rectangle
        int x = Math.max(a.x, b.x);
        int y = Math.max(a.y, b.y);
        int right = Math.min((a.x + a.width), (b.x + b.width));
        int bottom = Math.min((a.y + a.height), (b.y + b.height));

        // Right and bottom edges are exclusive, so rectangles that only touch give zero width or
        // height.
        int width = right - x;
        int height = bottom - y;

        // Check for no intersection
        if (width <= 0 || height <= 0)
        {
            return new Rect(); // Return an empty rectangle
        }

        return new Rect(x, y, width, height);
    }

    public static class ViewPort
    {
        public int viewportX;
        public int viewportY;
        public int viewportWidth;
        public int viewportHeight;
        public double radius;
    }

    public static class FaceTargetBox
    {
        /**
         * Defaults are percentages. Centre X at 50 puts the box horizontally centred.
         */
        public double boxWidth_pct = 56;
        public double boxHeight_pct = 53;
        public double boxCenterX_pct = 50;
        public double boxCenterY_pct = 43;

        @Override
        public String toString()
        {
            return "FaceTargetBox{" + "boxWidth_pct=" + boxWidth_pct + ", boxHeight_pct=" + boxHeight_pct + ", boxCenterX_pct=" + boxCenterX_pct + ", boxCenterY_pct=" + boxCenterY_pct + '}';
        }
    }

    public static class Circle
    {
        public float centerX;  //  Circle's center x location
        public float centerY;  //  Circle's center y location

        public float radius;    //  Circle's radius
        public Circle()
        {

        }
        @Override
        public String toString()
        {
            return "Circle{" + "centerX=" + centerX + ", centerY=" + centerY + ", radius=" + radius + '}';
        }
    }
}
