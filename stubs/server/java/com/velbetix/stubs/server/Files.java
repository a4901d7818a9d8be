/* Stand-in for Velbetix's backend web services (test and demo use): uploaded files (UpYun stand-in) and placeholder pictures for the image hosts. */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Uploads: PUT /upyun/{bucket}/{path} keeps the bytes, GET of the same path serves
 * them back; the URL UpyunClient hands out is that GET URL.
 *
 * Pictures: the app's image hosts (team and player pictures, flags, avatars, banners, news photos)
 * also come here through Configuration.url, and the seed has no images; every such path is
 * answered with a plain square PNG whose colour follows from the path, so each logo or avatar
 * looks the same wherever it is shown.
 */
class Files {

    private static final int PICTURE_SIZE = 96;

    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private final Map<Integer, byte[]> mPictures = new HashMap<Integer, byte[]>();

    final BackendServer.Route mPictureRoute = this::picture;

    Files(BackendServer server) {
        server.routePrefix("upyun", this::upyun);
    }

    /** A picture path: its last segment ends in an image extension (also "42.png-small"). */
    static boolean isPicturePath(String rawPath) {
        String name = rawPath.substring(rawPath.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        return name.matches(".+\\.(png|jpg|jpeg|gif|webp)(-small)?");
    }

    private Reply upyun(Call call) {
        // kept by the decoded path, so a name sent raw and the same name %-encoded meet
        String key = "/" + String.join("/", call.segments);
        if (call.segments.size() < 3 || call.segments.get(call.segments.size() - 1).isEmpty()) {
            return Reply.notFound();
        }
        if ("PUT".equals(call.httpMethod)) {
            mUploads.put(key, call.body);
            return Reply.status(200, "stored");
        }
        byte[] bytes = mUploads.get(key);
        if (bytes == null) {
            return Reply.notFound();
        }
        return Reply.bytes("application/octet-stream", bytes);
    }

    private Reply picture(Call call) throws IOException {
        // the same picture for a team's logo in every size and folder: the colour follows the file name
        String name = call.rawPath.substring(call.rawPath.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        String stem = name.replaceAll("(_s)?\\.(png|jpg|jpeg|gif|webp)(-small)?$", "");
        String folder = call.rawPath.toLowerCase(Locale.ROOT).replaceAll("/[^/]*$", "");
        folder = folder.substring(folder.lastIndexOf('/') + 1);
        int hash = (folder + "/" + stem).hashCode();
        byte[] png = mPictures.get(hash);
        if (png == null) {
            png = squarePng(hash);
            mPictures.put(hash, png);
        }
        return Reply.bytes("image/png", png);
    }

    /** A PICTURE_SIZE square: a mid-tone fill with a darker frame, colour chosen by the seed. */
    static byte[] squarePng(int seed) throws IOException {
        float hue = ((seed & 0x7fffffff) % 360) / 360f;
        int fill = hsv(hue, 0.45f, 0.85f);
        int frame = hsv(hue, 0.6f, 0.5f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < PICTURE_SIZE; y++) {
            raw.write(0); // no filter
            for (int x = 0; x < PICTURE_SIZE; x++) {
                boolean edge = x < 4 || y < 4 || x >= PICTURE_SIZE - 4 || y >= PICTURE_SIZE - 4;
                int c = edge ? frame : fill;
                raw.write((c >> 16) & 0xff);
                raw.write((c >> 8) & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw.toByteArray());
        deflater.close();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(PICTURE_SIZE);
        h.writeInt(PICTURE_SIZE);
        h.writeByte(8); // bit depth
        h.writeByte(2); // RGB
        h.writeByte(0);
        h.writeByte(0);
        h.writeByte(0);
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    private static int hsv(float h, float s, float v) {
        int i = (int) (h * 6);
        float f = h * 6 - i;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        float r;
        float g;
        float b;
        switch (i % 6) {
            case 0:
                r = v; g = t; b = p;
                break;
            case 1:
                r = q; g = v; b = p;
                break;
            case 2:
                r = p; g = v; b = t;
                break;
            case 3:
                r = p; g = q; b = v;
                break;
            case 4:
                r = t; g = p; b = v;
                break;
            default:
                r = v; g = p; b = q;
                break;
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }
}
