/*
 * Rewrites compiled classes in place so their constant pool names AndroidX classes instead of a
 * few support-library ones. main hands each class file under the folder to rewrite, which copies
 * the header, re-encodes the pool entry by entry while substituting names inside Utf8 entries, and
 * copies the rest unchanged. A null result means nothing changed, and the file is not written.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Points the compiled classes under a folder from the old support library at AndroidX, as Android's
 * Jetifier does for a library built against support (ARouter 1.5.2): class names in the constant pool
 * are rewritten. Usage: java tools/Jetify.java DIR
 */
public class Jetify {
    static final Map<String, String> MAP = Map.of(
            "android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat",
            "android/support/v4/app/ActivityOptionsCompat", "androidx/core/app/ActivityOptionsCompat",
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment");
    /**
     * Matches only names followed by ';', '$' or the end of the string, so inner classes like
     * Fragment$SavedState map too; names absent from MAP are put back as found.
     */
    static final Pattern NAME = Pattern.compile("android/support/v4/app/[A-Za-z]+(?=[;$]|$)");

    public static void main(String[] args) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(Path.of(args[0]))) {
            files = s.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path f : files) {
            byte[] out = rewrite(Files.readAllBytes(f));
            if (out != null) Files.write(f, out);
        }
    }

    /** The class file with its names mapped, or null when it names none of them. */
    static byte[] rewrite(byte[] in) throws IOException {
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(in));
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(buf);
        w.writeInt(r.readInt());
        w.writeShort(r.readUnsignedShort());
        w.writeShort(r.readUnsignedShort());
        // Slot 0 is unused, so count is one above the number of entries and the loop starts at 1.
        int count = r.readUnsignedShort();
        w.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = r.readUnsignedByte();
            w.writeByte(tag);
            switch (tag) {
                // A Utf8 entry such as Landroid/support/v4/app/Fragment; becomes
                // Landroidx/fragment/app/Fragment;.
                case 1 -> {
                    String s = r.readUTF();
                    Matcher m = NAME.matcher(s);
                    StringBuilder sb = new StringBuilder();
                    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(MAP.getOrDefault(m.group(), m.group())));
                    m.appendTail(sb);
                    changed |= !sb.toString().equals(s);
                    w.writeUTF(sb.toString());
                }
                case 3, 4, 9, 10, 11, 12, 17, 18 -> w.writeInt(r.readInt());
                // Long and double entries take two pool slots, so the index skips one.
                case 5, 6 -> { w.writeLong(r.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> w.writeShort(r.readUnsignedShort());
                case 15 -> { w.writeByte(r.readUnsignedByte()); w.writeShort(r.readUnsignedShort()); }
                // An unknown tag has no known size, and the exception ends the whole run.
                default -> throw new IOException("constant tag " + tag);
            }
        }
        if (!changed) return null;
        // The rest of the file refers to pool entries by index, not by byte offset, so it copies
        // verbatim even though Utf8 lengths changed.
        r.transferTo(w);
        w.flush();
        return buf.toByteArray();
    }
}
