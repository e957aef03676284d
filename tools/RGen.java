/*
 * Generates one R.java per library package, using resource ids from the app's R.txt instead of the
 * library's own. The app table is loaded into a map keyed by type and name. Each library directory
 * then gives its package from the manifest and its symbol list from R.txt, and each symbol is
 * resolved against that map. Resolved lines are gathered per package and type in sorted
 * collections, so the output order is stable.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes R.java for each library package from the library's R.txt, taking the values from the
 * app's R.txt (the one resource table aapt built), as the Android build does for libraries.
 * Usage: RGen appR.txt outDir skipPackages(colon list) libDir...
 */
public class RGen {
    public static void main(String[] args) throws Exception {
        // A line splits into kind, type, name and value. Lines with fewer than three fields are
        // ignored, and a repeated key keeps the later line.
        Map<String, String> app = new HashMap<>(); // "type name" -> full R.txt line
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            String[] p = line.split(" ", 4);
            if (p.length >= 3) app.put(p[1] + " " + p[2], line);
        }
        Path out = Path.of(args[1]);
        Set<String> skip = new HashSet<>(Arrays.asList(args[2].split(":")));
        // Directories that declare the same package merge into one R class.
        Map<String, TreeMap<String, TreeSet<String>>> byPackage = new TreeMap<>();
        int skipped = 0;
        for (int i = 3; i < args.length; i++) {
            Path dir = Path.of(args[i]);
            Path rtxt = dir.resolve("R.txt");
            Path manifest = dir.resolve("AndroidManifest.xml");
            // A directory missing either file is passed over silently.
            if (!Files.exists(rtxt) || !Files.exists(manifest)) continue;
            String pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(manifest.toFile()).getDocumentElement().getAttribute("package");
            if (pkg.isEmpty() || skip.contains(pkg)) continue;
            TreeMap<String, TreeSet<String>> types = byPackage.computeIfAbsent(pkg, k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                String key = p[1] + " " + p[2];
                String value = app.get(key);
                // Fallback for styleables: "Foo_android_text" is looked up as "Foo_text". The
                // library's name is kept, with the value from the app's matching line.
                if (value == null && p[1].equals("styleable") && p[2].contains("_android_")) {
                    String alt = app.get("styleable " + p[2].replace("_android_", "_"));
                    if (alt != null) value = "int styleable " + p[2] + " " + alt.split(" ", 4)[3];
                }
                if (value == null) { skipped++; continue; }
                // The set holds whole lines, so identical symbols from merged libraries are
                // written once.
                types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(value);
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package ").append(e.getKey()).append(";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String line : t.getValue()) {
                    String[] p = line.split(" ", 4);
                    // Pads array braces, so "{0x1,0x2}" becomes "{ 0x1,0x2 }".
                    String v = p[3].replace("{", "{ ").replace("}", " }");
                    // The first field gives the Java type, e.g. int or int[].
                    sb.append("    public static final ").append(p[0]).append(' ').append(p[2]).append(" = ").append(v).append(";\n");
                }
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path file = out.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        }
        System.out.println("RGen: R for " + byPackage.size() + " library packages; " + skipped + " symbols not in the app table");
    }
}
