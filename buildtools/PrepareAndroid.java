/*
 * Prepares a Maven build of an Android app without the Android build tooling. Each main AAR's jars
 * are unpacked into the classes folder, and its res folder goes into a numbered folder under
 * aar-res with XML patched by fixXml; test AARs only get their jars unpacked. main then runs aapt
 * once over the app, stub and AAR resource folders, writing the app's R source, resources.ap_ and
 * R.txt. writeLibraryRClasses then gives each AAR package an R class holding only the symbols its
 * own R.txt lists, with the app's numbers.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step for Maven (no Android SDK or Gradle here): unpacks each AAR's classes onto the class path,
 * runs Debian's aapt over the app's and every AAR's resources, and writes an R class for every library
 * package with the app's final values.
 * Arguments: project dir, build dir, framework-res.apk, main AAR list, test AAR list (path-separator separated).
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res");
        Path rDir = target.resolve("generated-sources/r");
        deleteTree(resRoot);
        deleteTree(rDir);
        Files.createDirectories(rDir);

        // Maps a package name to the lines of every R.txt seen for it. Two AARs with the same
        // package merge into one set, and the LinkedHashSet drops repeated lines while keeping
        // first-seen order.
        Map<String, Set<String>> librarySymbols = new LinkedHashMap<>();
        List<String> resDirs = new ArrayList<>();
        int n = 0;
        for (String aar : split(args.length > 3 ? args[3] : "")) {
            // The index prefix keeps folders apart when two AARs share a file name, e.g. the first
            // lib.aar goes to 0-lib and the next to 1-lib.
            Path res = resRoot.resolve(n++ + "-" + new File(aar).getName().replace(".aar", ""));
            String pkg = unpackAar(Path.of(aar), classes, res, librarySymbols);
            // Only AARs that actually held res/ entries add a -S folder for aapt.
            if (Files.isDirectory(res.resolve("res"))) resDirs.add(res.resolve("res").toString());
            if (pkg == null) System.err.println("no package in " + aar);
        }
        for (String aar : split(args.length > 4 ? args[4] : "")) {
            // Test AARs go to their own class folder; null resDir and symbols make unpackAar skip
            // their resources and R symbols.
            unpackAar(Path.of(aar), target.resolve("test-aar-classes"), null, null);
        }

        // -m puts the R source under package folders in rDir, and --output-text-symbols writes the
        // R.txt that writeLibraryRClasses reads. With several -S folders the leftmost one wins on
        // a clash, so the app's own res overrides the stubs and the AARs.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[2], "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString(), "-S", base.resolve("src/main/res").toString(),
                "-S", base.resolve("stubs/lib/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.add("-A");
            cmd.add(base.resolve("src/main/assets").toString());
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before any R.txt is read.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryRClasses(target.resolve("R.txt"), rDir, librarySymbols);
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        // Blank pieces are dropped, so an empty or absent argument gives an empty list.
        for (String s : list.split(File.pathSeparator)) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    /** Unpacks classes.jar and libs/*.jar into classesDir, res/ into resDir (fixed for aapt 1); returns the package. */
    private static String unpackAar(Path aar, Path classesDir, Path resDir, Map<String, Set<String>> symbols)
            throws IOException {
        String pkg = null;
        List<String> rTxt = new ArrayList<>();
        // The AAR is read as one stream; each branch consumes the current entry's data, and
        // getNextEntry skips entries that no branch matched.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The nested jar is read straight from the AAR stream, so unpackJar leaves
                    // that stream open; closing it would break the next getNextEntry.
                    unpackJar(zip, classesDir);
                } else if (name.equals("AndroidManifest.xml")) {
                    // A manifest without a package attribute leaves pkg null, and this AAR's R.txt
                    // lines are then dropped.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(zip));
                    if (m.find()) pkg = m.group(1);
                } else if (name.equals("R.txt")) {
                    // Split on \n only; writeLibraryRClasses trims each line, which also removes a
                    // trailing \r.
                    rTxt.addAll(List.of(read(zip).split("\n")));
                } else if (resDir != null && name.startsWith("res/")) {
                    // The name keeps its res/ prefix, which is why main looks for a res subfolder.
                    Path out = resDir.resolve(name);
                    Files.createDirectories(out.getParent());
                    if (name.endsWith(".xml")) {
                        Files.writeString(out, fixXml(name, read(zip)));
                    } else {
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        // R.txt lines are buffered until the whole AAR has been read, because the manifest that
        // gives the package may come after R.txt.
        if (pkg != null && symbols != null) symbols.computeIfAbsent(pkg, k -> new LinkedHashSet<>()).addAll(rTxt);
        return pkg;
    }

    private static void unpackJar(InputStream jarStream, Path dir) throws IOException {
        ZipInputStream jar = new ZipInputStream(jarStream);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Skipping each jar's manifest stops successive jars from overwriting one copy in the
            // shared class folder.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = dir.resolve(e.getName());
            Files.createDirectories(out.getParent());
            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What aapt 1 rejects in newer AARs: id tags in values, formats on android: attrs, forward @id references. */
    static String fixXml(String name, String xml) {
        if (name.startsWith("res/values")) {
            // For example, <id name="x"/> becomes <item type="id" name="x"/>.
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Both attribute orders are handled: a format before an android: name is dropped here,
            // and a format after it is dropped on the next line.
            xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"android:", "<attr name=\"android:");
            xml = xml.replaceAll("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        } else {
            // Every quoted @id/ reference becomes @+id/, so an id used before, or without, its
            // definition is created instead of failing.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        return xml;
    }

    /** Each library's R class holds the symbols its R.txt names, with the values aapt gave the app. */
    private static void writeLibraryRClasses(Path appRTxt, Path rDir, Map<String, Set<String>> libraries)
            throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : Files.readAllLines(appRTxt)) {
            // A line such as "int id button 0x7f0a0001" splits into type, class, name and value.
            // The limit of 4 keeps a styleable value like "{ 0x1, 0x2 }" whole, and the key
            // becomes "id button".
            String[] p = line.split(" ", 4);
            if (p.length == 4) values.put(p[1] + " " + p[2], line);
        }
        for (Map.Entry<String, Set<String>> lib : libraries.entrySet()) {
            // This package gets no library R class here.
            if (lib.getKey().equals("com.welrizo.jmq")) continue;
            Map<String, StringBuilder> types = new LinkedHashMap<>();
            for (String line : lib.getValue()) {
                String[] p = line.trim().split(" ", 4);
                if (p.length < 4) continue;
                // Symbols that aapt did not emit for the app are left out of the library class.
                String app = values.get(p[1] + " " + p[2]);
                if (app == null) continue;
                String[] v = app.split(" ", 4);
                // Uses the app's type and value, so "int[] styleable Foo { 0x1, 0x2 }" becomes an
                // int[] field Foo = { 0x1, 0x2 }, matching the app's R.
                String decl = v[0].equals("int[]")
                        ? "public static final int[] " + v[2] + " = " + v[3] + ";"
                        : "public static final int " + v[2] + " = " + v[3] + ";";
                types.computeIfAbsent(p[1], k -> new StringBuilder()).append("    ").append(decl).append('\n');
            }
            Path file = rDir.resolve(lib.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(file))) {
                w.println("package " + lib.getKey() + ";\npublic final class R {");
                for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
                    w.println("  public static final class " + t.getKey() + " {\n" + t.getValue() + "  }");
                }
                w.println("}");
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order puts a/b/c before a/b, so files are deleted before their folders.
            walk.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }
}
