/*
 * Shows a short message, with an optional icon, that floats upward and then ends. The constructor
 * sets up the text drawer and the start height. The first doPaint builds one off-screen image of
 * icon, text and icon and keeps it. Each logic step then moves that image up by the next entry in
 * FRAMES until the table runs out and die is set. Since the image is built only once, changes to
 * msg, icon or equip after the first paint are never shown.
 */
package com.galvoria.loong.effect;

import com.talritia.loong.image.ImageManager;
import com.talritia.loong.stringdraw.StringDraw;
import com.galvoria.loong.ResolutionHelper;
import com.galvoria.loong.World;
import com.galvoria.loong.common.Tool;
import com.galvoria.loong.item.GameItem;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StringFlying extends MotionEffect
{

    /**
     * Text to show; the drawn width comes from sd, which is built from this value in the
     * constructor.
     */
    public String msg;
    public int icon;
    public static final int frames = 20;
    /**
     * Top edge of the drawn image; it starts at the scaled value 350 and only decreases.
     */
    public int y;
    public static final int FLYING_ICON_NONE = -1;
    public static final int FLYING_ICON_EXP = 0;
    public static final int FLYING_ICON_MONEY = 1;
    public static final int FLYING_ICON_CREDIT = 2;
    public static final int FLYING_ICON_EQUIP = 3;
    public static final int FLYING_ICON_EXP2 = 5;
    public static final int FLYING_ICON_CENTS = 6;
    public static final int FLYING_ICON_GUILDDONATE = 7;
    /**
     * Upward steps per logic call; they sum to 62, so the message rises 62 pixels in total before
     * die is set.
     */
    public static final int FRAMES[] = {
        5, 6, 7, 8, 9, 7, 6, 5, 4, 1, 
        1, 1, 1, 1, 0, 0, 0
    };

    /**
     * Has the same 17 entries as FRAMES.
     */
    public static final int FRAME_ALPHA[] = {
        0, 50, 100, 150, 200, 255, 255, 255, 255, 255, 
        255, 255, 255, 150, 50, 20, 0
    };
    private Font usefont;
    private StringDraw sd;
    public GameItem equip;
    private Image imgCache;

    /**
     * icon should be one of the FLYING_ICON_ values; equip, if wanted, must be set before the
     * first paint.
     */
    public StringFlying(String msg, int icon)
    {
        this.msg = "";
        y = ResolutionHelper.sharedResolutionHelper().toScaledPixel(350);
        usefont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 40);
        this.msg = msg;
        this.icon = icon;
        sd = new StringDraw(msg, World.viewWidth, -1, usefont);
    }

    @Override
    public void doPaint(Graphics g)
    {
        if(imgCache == null)
            imgCache = getEffectImage();
        // Anchor 17 is HCENTER|TOP, so the image is centered on the view with its top edge at y.
        g.drawImage(imgCache, World.viewWidth / 2, y, 17);
    }

    /**
     * Layout is front icon, then text, then back icon. Exp, money, credit, cents and guild
     * donation set only a back icon, equip sets only a front icon, and any other value leaves
     * text alone.
     */
    private Image getEffectImage()
    {
        Image front_icon = null;
        Image back_icon = null;
        int frontWidth = 0;
        int frontHeight = 0;
        int backWidth = 0;
        int backHeight = 0;
        switch(icon)
        {
        case FLYING_ICON_EXP:
            back_icon = Tool.image_jingyan;
            backWidth = back_icon.getWidth();
            backHeight = back_icon.getHeight();
            break;

        case FLYING_ICON_MONEY:
            back_icon = Tool.image_tongqian;
            backWidth = back_icon.getWidth();
            backHeight = back_icon.getHeight();
            break;

        case FLYING_ICON_CREDIT:
            back_icon = Tool.image_shengwang;
            backWidth = back_icon.getWidth();
            backHeight = back_icon.getHeight();
            break;

        case FLYING_ICON_EQUIP:
            front_icon = Tool.image_equip;
            // With an equip item the front slot is sized to the larger of the item background and
            // the item's first frame, not to the generic equip image.
            if(equip == null)
                frontWidth = front_icon.getWidth();
            else
                frontWidth = Math.max(ImageManager.itembg.getWidth(), equip.getIcon().getFrameWidth(0));
            if(equip == null)
                frontHeight = front_icon.getHeight();
            else
                frontHeight = Math.max(ImageManager.itembg.getHeight(), equip.getIcon().getFrameHeight(0));
            break;

        case FLYING_ICON_CENTS:
            back_icon = Tool.image_cents;
            backWidth = back_icon.getWidth();
            backHeight = back_icon.getHeight();
            break;

        case FLYING_ICON_GUILDDONATE:
            back_icon = Tool.image_guilddonate;
            backWidth = back_icon.getWidth();
            backHeight = back_icon.getHeight();
            break;

        default:
            break;
        }
        // The width adds a fixed 10 to the parts. For example, text 100 wide plus a 24-wide back
        // icon gives 134.
        int width = sd.getMaxWidth() + 10 + backWidth + frontWidth;
        int height = Math.max(frontHeight, backHeight);
        height = Math.max(height, usefont.getHeight() + 4);
        // The height is at least 30 and at least the font height plus 4, so text-only messages
        // still get a usable strip.
        height = Math.max(height, 30);
        if(equip != null && equip.getIcon() != null)
            height = Math.max(height, equip.getIcon().getFrameHeight(0));
        Image image = Image.createImage(width, height);
        image.alpha((byte)-1);
        Graphics gf = image.getGraphics();
        int dx = 0;

        gf.setFont(usefont);
        if(equip != null)
        {

            gf.drawImage(ImageManager.itembg, dx, 0);
            // Anchor 3 is HCENTER|VCENTER, so frame 0 is centered on the background's middle
            // column and the image's middle row.
            equip.getIcon().drawFrame(gf, 0, ImageManager.itembg.getWidth() >> 1, height >> 1, 0, 3);
        } else

        if(front_icon != null)
            gf.drawImage(front_icon, dx, 0);
        int textX;
        if(icon == FLYING_ICON_EQUIP)
            textX = dx + (frontWidth + 3);
        else
            textX = dx + frontWidth;
        // Subtraction binds tighter than >>, so the text's y is (height - fontHeight) / 2. For
        // example, height 48 and font 44 give 2.
        sd.draw3D(gf, textX, height - gf.getFont().getHeight() >> 1, color, 0, Tool.draw3DQuanlity);
        // The back icon is placed 3 pixels after the text's measured width.
        textX += gf.getFont().stringWidth(msg) + 3;
        if(back_icon != null)
            gf.drawImage(back_icon, textX, height >> 1, 6);
        return image;
    }

    @Override
    public void logic()
    {
        // currentIdx is inherited from MotionEffect; once it reaches 17, the effect ends instead
        // of reading past the table.
        if(currentIdx < FRAMES.length)
            y -= FRAMES[currentIdx];
        else
            die = true;
    }

}
