// Backend replacement (test stub): a tiny RGB PNG writer for the stand-in HR server – the banner
// placeholders of the seed and the process diagram (one box per node: green done, orange current,
// grey not reached, red withdrawn/returned).
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {
    static final int DONE = 0x4CAF50, CURRENT = 0xFF9800, TODO = 0xBDBDBD, BACK = 0xE53935;

    private final int w, h;
    private final int[] px;

    private Png(int w, int h, int bg) {
        this.w = w;
        this.h = h;
        px = new int[w * h];
        java.util.Arrays.fill(px, bg);
    }

    private void fill(int x0, int y0, int x1, int y1, int rgb) {
        for (int y = Math.max(0, y0); y < Math.min(h, y1); y++)
            for (int x = Math.max(0, x0); x < Math.min(w, x1); x++) px[y * w + x] = rgb;
    }

    static byte[] solid(int w, int h, int rgb) {
        Png p = new Png(w, h, rgb);
        p.fill(0, h - 12, w, h, 0xFFFFFF);
        return p.encode();
    }

    /** A left-to-right chain of node boxes coloured by their states. */
    static byte[] diagram(List<Integer> colors) {
        int n = Math.max(1, colors.size()), box = 60, gap = 30;
        Png p = new Png(gap + n * (box + gap), 120, 0xFFFFFF);
        for (int i = 0; i < colors.size(); i++) {
            int x = gap + i * (box + gap);
            p.fill(x - 2, 28, x + box + 2, 92, 0x424242);
            p.fill(x, 30, x + box, 90, colors.get(i));
            if (i > 0) {
                p.fill(x - gap, 58, x - 2, 62, 0x424242);
                p.fill(x - 10, 52, x - 2, 68, 0x424242);
            }
        }
        return p.encode();
    }

    private byte[] encode() {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int c = px[y * w + x];
                        z.write(c >> 16 & 255);
                        z.write(c >> 8 & 255);
                        z.write(c & 255);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
