package br.dordabex.bioinfo.erdesigner.ui;

import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Arranges the internal frames of a desktop (Janelas &gt; Cascata / Lado a lado). The listeners
 * read the desktop's size and frames on each click, so they can be made once at start-up.
 */
public final class DesktopLayoutManager {

    /** Offset between two cascaded frames, in pixels. */
    private static final int CASCADE_STEP = 30;

    private DesktopLayoutManager() {
    }

    /** Places the open frames side by side, in equal columns of the desktop's full height. */
    public static ActionListener tileSideBySideAction(JDesktopPane desktop) {
        return e -> {
            List<JInternalFrame> frames = openFrames(desktop);
            if (frames.isEmpty()) {
                return;
            }
            int width = desktop.getWidth() / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                frames.get(i).setBounds(i * width, 0, width, desktop.getHeight());
            }
        };
    }

    /**
     * Stacks the open frames from the top-left corner, each one step lower and to the right, all
     * of the same size: the last frame ends at the desktop's bottom-right corner, unless that
     * would make the frames smaller than half the desktop.
     */
    public static ActionListener cascade(JDesktopPane desktop) {
        return e -> {
            List<JInternalFrame> frames = openFrames(desktop);
            int offset = CASCADE_STEP * (frames.size() - 1);
            int width = Math.max(desktop.getWidth() - offset, desktop.getWidth() / 2);
            int height = Math.max(desktop.getHeight() - offset, desktop.getHeight() / 2);
            for (int i = 0; i < frames.size(); i++) {
                JInternalFrame frame = frames.get(i);
                frame.setBounds(i * CASCADE_STEP, i * CASCADE_STEP, width, height);
                // The last one placed is brought to the front, so every title bar stays visible.
                frame.toFront();
            }
        };
    }

    /**
     * The visible frames that are not iconified, in desktop order reversed (the front frame
     * last); maximized frames are restored so the new bounds hold.
     */
    private static List<JInternalFrame> openFrames(JDesktopPane desktop) {
        List<JInternalFrame> frames = new ArrayList<>();
        for (JInternalFrame frame : desktop.getAllFrames()) {
            if (!frame.isVisible() || frame.isIcon()) {
                continue;
            }
            try {
                frame.setMaximum(false);
            } catch (PropertyVetoException ignored) {
                // The frame keeps its maximized state and only its bounds change.
            }
            frames.add(0, frame);
        }
        return frames;
    }
}
