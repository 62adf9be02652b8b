/*
 * Part of the stand-in for the sleep app's backend (stubs/server): its media library, read from
 * sources.tsv, with each track's audio (a short WAV) generated from its row.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 素材树：sources.tsv 每行一个条目，按 parent_id 分组
 */
class SourceTree {

    private static final int SAMPLE_RATE = 8000;

    /** 每行的列：parent_id、resource_id、name、is_dir、is_mix、is_vip、duration、key */
    private final List<String[]> mRows = new ArrayList<>();

    SourceTree(String tsv) {
        for (String line : tsv.split("\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] cols = line.trim().split("\t");
            if (cols.length != 8) throw new IllegalArgumentException("sources.tsv 行格式错误：" + line);
            mRows.add(cols);
        }
    }

    /**
     * parent_id 为 parent 的条目，字段与 SleepSourceBean 一致，地址指向 base
     */
    List<Object> list(int parent, String base) {
        List<Object> items = new ArrayList<>();
        for (String[] r : mRows) {
            if (Integer.parseInt(r[0]) != parent) continue;
            String key = r[7];
            boolean dir = "1".equals(r[3]);
            boolean mix = "1".equals(r[4]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", r[2]);
            m.put("dir_img", base + "media/img/" + key + ".png");
            m.put("file_path", dir ? "" : base + "media/sound/" + key + ".wav");
            m.put("icon_select_img", mix ? base + "media/img/" + key + "_on.png" : "");
            m.put("icon_unselect_img", mix ? base + "media/img/" + key + "_off.png" : "");
            m.put("duration", Integer.parseInt(r[6]));
            m.put("is_dir", dir ? 1 : 0);
            m.put("is_mix", mix ? 1 : 0);
            m.put("is_vip", Integer.parseInt(r[5]));
            m.put("parent_id", parent);
            m.put("resource_id", Integer.parseInt(r[1]));
            m.put("sort", items.size() + 1);
            items.add(m);
        }
        return items;
    }

    boolean hasKey(String key) {
        return row(key) != null;
    }

    /**
     * 曲目 key 的音频：8 kHz、8 位单声道 WAV，长度为其 duration 秒，音高与噪声由 key 决定；不是曲目时为 null
     */
    byte[] wav(String key) {
        String[] r = row(key);
        if (r == null || "1".equals(r[3])) return null;
        int samples = SAMPLE_RATE * Integer.parseInt(r[6]);
        Random random = new Random(key.hashCode());
        double tone = 110 + Math.abs(key.hashCode() % 8) * 55;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + samples, 4);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16, 4);
        writeInt(out, 1, 2);                // PCM
        writeInt(out, 1, 2);                // 单声道
        writeInt(out, SAMPLE_RATE, 4);
        writeInt(out, SAMPLE_RATE, 4);      // 每秒字节数
        writeInt(out, 1, 2);                // 每帧字节数
        writeInt(out, 8, 2);                // 位深
        writeAscii(out, "data");
        writeInt(out, samples, 4);
        for (int i = 0; i < samples; i++) {
            double t = (double) i / SAMPLE_RATE;
            double swell = 0.5 + 0.5 * Math.sin(2 * Math.PI * t / 4);
            double v = 0.3 * swell * Math.sin(2 * Math.PI * tone * t) + 0.1 * (random.nextDouble() - 0.5);
            out.write((int) Math.round(128 + 127 * v));
        }
        return out.toByteArray();
    }

    private String[] row(String key) {
        for (String[] r : mRows) {
            if (r[7].equals(key)) return r;
        }
        return null;
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) out.write(c);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }
}
