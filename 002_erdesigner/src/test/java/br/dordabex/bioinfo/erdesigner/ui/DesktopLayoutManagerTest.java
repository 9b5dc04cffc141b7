/*
 * Checks that the tile and cascade actions from DesktopLayoutManager read the desktop size and
 * frames when fired, not when created. Frames that are not visible are left in place.
 */
package br.dordabex.bioinfo.erdesigner.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

class DesktopLayoutManagerTest {

    @Test
    void tileAndCascadeReadTheDesktopOnEachClick() {
        JDesktopPane desktop = new JDesktopPane();
        // Made before the desktop has a size or frames, as the main frame does at start-up.
        ActionListener tile = DesktopLayoutManager.tileSideBySideAction(desktop);
        ActionListener cascade = DesktopLayoutManager.cascade(desktop);
        desktop.setSize(900, 600);
        JInternalFrame[] frames = new JInternalFrame[3];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new JInternalFrame("f" + i, true, true, true, true);
            frames[i].setSize(100, 100);
            frames[i].setVisible(true);
            desktop.add(frames[i]);
        }
        // This frame is never made visible, so both layouts are expected to leave its bounds at
        // zero.
        JInternalFrame hidden = new JInternalFrame("hidden");
        desktop.add(hidden);

        tile.actionPerformed(null);
        for (JInternalFrame f : frames) {
            Rectangle b = f.getBounds();
            assertEquals(0, b.x % 300);
            // 900 / 3 gives 300 wide at the full 600 height. The x values 0, 300 and 600 sum to
            // 900 in any order.
            assertEquals(new Rectangle(b.x, 0, 300, 600), b);
        }
        assertEquals(900, frames[0].getX() + frames[1].getX() + frames[2].getX());
        assertEquals(new Rectangle(0, 0, 0, 0), hidden.getBounds());

        cascade.actionPerformed(null);
        int sumX = 0;
        for (JInternalFrame f : frames) {
            Rectangle b = f.getBounds();
            // Each cascaded frame is 900 − 60 by 600 − 60, offset equally on x and y in steps of
            // 30.
            assertEquals(new Rectangle(b.x, b.x, 840, 540), b);
            sumX += b.x;
        }
        assertEquals(0 + 30 + 60, sumX);
        // The frame placed last, at the bottom-right, is the front one.
        assertEquals(60, desktop.getAllFrames()[0].getX());
    }
}
