// Stand-in for the backend's slider captcha: draws a background with a hole and the piece that
// fills it, and checks the position the app reports.
package server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

class Captcha {
    static final int WIDTH = 300, HEIGHT = 150, PIECE = 50;
    /** The app reports the slider's travel as a share of this scale. */
    static final int SCALE = 190, TOLERANCE = 8;

    final String background, piece;
    /** Where the slider must end, on the app's 0..SCALE scale. */
    final int answer;

    Captcha(Random random) {
        int left = PIECE + 10 + random.nextInt(WIDTH - 2 * PIECE - 20);
        int top = 10 + random.nextInt(HEIGHT - PIECE - 20);
        answer = Math.round(left * (float) SCALE / (WIDTH - PIECE));

        BufferedImage bg = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        for (int x = 0; x < WIDTH; x += 10) {
            g.setColor(new Color(60 + x * 120 / WIDTH, 120, 200 - x * 100 / WIDTH));
            g.fillRect(x, 0, 10, HEIGHT);
        }
        for (int i = 0; i < 12; i++) {
            g.setColor(new Color(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            g.fillOval(random.nextInt(WIDTH), random.nextInt(HEIGHT), 20 + random.nextInt(40), 20 + random.nextInt(40));
        }
        g.dispose();

        BufferedImage pc = new BufferedImage(PIECE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D p = pc.createGraphics();
        p.drawImage(bg.getSubimage(left, top, PIECE, PIECE), 0, top, null);
        p.setColor(Color.WHITE);
        p.setStroke(new BasicStroke(2));
        p.drawRect(1, top + 1, PIECE - 2, PIECE - 2);
        p.dispose();

        Graphics2D h = bg.createGraphics();
        h.setColor(new Color(0, 0, 0, 140));
        h.fillRect(left, top, PIECE, PIECE);
        h.setColor(Color.WHITE);
        h.drawRect(left, top, PIECE - 1, PIECE - 1);
        h.dispose();

        background = png(bg);
        piece = png(pc);
    }

    boolean check(int position) {
        return Math.abs(position - answer) <= TOLERANCE;
    }

    static String png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
