import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper, run by maven-antrun-plugin through the JDK's single-file source launcher:
 *   java UnpackAars.java <dir with .aar files> <output classes dir> [<output res dir>]
 * Extracts the class files of classes.jar and of libs/*.jar inside every .aar into the output dir.
 * With a third argument, also extracts each AAR's res/ tree and AndroidManifest.xml into
 * <output res dir>/<aar file name without .aar>/ and writes <output res dir>/packages.txt
 * (one "aarName package" line per AAR that has resources, sorted by AAR name).
 * An AAR whose res dir is newer than the .aar file is not extracted again.
 * (maven-dependency-plugin has no unarchiver for the 'aar' type, hence this.)
 */
public class UnpackAars {
    /**
     * Lazily matches inside the manifest start tag only, with DOTALL so attributes spread over
     * several lines still match. The first package value is captured, e.g. package="a.b" gives
     * "a.b".
     */
    static final Pattern PKG = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

    public static void main(String[] args) throws IOException {
        Path aarDir = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Path resOut = args.length > 2 ? Paths.get(args[2]) : null;
        Files.createDirectories(out);
        List<Path> aars = new ArrayList<>();
        if (Files.isDirectory(aarDir)) {
            // Only .aar files directly in aarDir are taken. A missing directory gives zero AARs
            // rather than an error.
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) { ds.forEach(aars::add); }
        }
        // Sorting fixes both which AAR wins a duplicate class and the line order of packages.txt.
        Collections.sort(aars);
        int files = 0, resAars = 0, resSkipped = 0;
        StringBuilder pk = new StringBuilder();
        for (Path aar : aars) {
            String base = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(z.getInputStream(e)))) {
                            files += extract(in, out);
                        }
                    }
                }
                // The continue still closes the ZipFile through try-with-resources.
                if (resOut == null) continue;
                ZipEntry man = z.getEntry("AndroidManifest.xml");
                String pkg = null;
                if (man != null) {
                    String text = new String(z.getInputStream(man).readAllBytes(), "UTF-8");
                    Matcher m = PKG.matcher(text);
                    if (m.find()) pkg = m.group(1);
                }
                boolean hasRes = Collections.list(z.entries()).stream()
                        .anyMatch(e -> e.getName().startsWith("res/") && !e.isDirectory());
                Path dir = resOut.resolve(base);
                Path stamp = dir.resolve(".unpacked");
                // The stamp is written only after every entry is copied, so an interrupted
                // extraction leaves no stamp and is redone. Equal times count as up to date.
                if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
                    resSkipped++;
                } else {
                    // Files left from an older copy of this AAR are removed before extracting
                    // again.
                    deleteTree(dir);
                    Files.createDirectories(dir);
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (e.isDirectory() || !(n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) continue;
                        Path t = dir.resolve(n).normalize();
                        // An entry whose normalized path leaves dir, such as "res/../../x", is
                        // skipped.
                        if (!t.startsWith(dir)) continue;
                        Files.createDirectories(t.getParent());
                        try (InputStream in = z.getInputStream(e)) { Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING); }
                    }
                    Files.writeString(stamp, "");
                }
                // This runs for up-to-date AARs too, so packages.txt lists every AAR whose
                // manifest has a package. Each line is "base package res" or "base package nores".
                if (pkg != null) { pk.append(base).append(' ').append(pkg).append(' ').append(hasRes ? "res" : "nores").append('\n'); resAars++; }
            }
        }
        if (resOut != null) {
            Files.createDirectories(resOut);
            Path pf = resOut.resolve("packages.txt");
            // The file is rewritten only when its content changes, so its modification time moves
            // only when the list does.
            if (!Files.exists(pf) || !Files.readString(pf).contentEquals(pk)) Files.writeString(pf, pk);
        }
        System.out.println("UnpackAars: " + aars.size() + " AARs, " + files + " class files into " + out
                + (resOut == null ? "" : "; res/manifest of " + resAars + " AARs into " + resOut + " (" + resSkipped + " up to date)"));
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        // Reverse order deletes children before their parents, so each directory is empty when it
        // is removed. Failed deletes are ignored.
        try (var s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }

    static int extract(ZipInputStream in, Path out) throws IOException {
        int n = 0;
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            String name = e.getName();
            // keep META-INF/*.kotlin_module: kotlinc needs them to find top-level functions in these classes
            boolean kotlinModule = name.startsWith("META-INF/") && name.endsWith(".kotlin_module");
            if (e.isDirectory() || (name.startsWith("META-INF/") && !kotlinModule) || name.equals("module-info.class")) continue;
            Path target = out.resolve(name).normalize();
            // A name that would resolve outside out is skipped.
            if (!target.startsWith(out)) continue;
            // AARs are processed in sorted order, so when two jars carry the same class the one
            // from the alphabetically first AAR is kept. The check also lets the plain Files.copy
            // run without REPLACE_EXISTING.
            if (Files.exists(target)) continue;            // first AAR (sorted by name) wins
            Files.createDirectories(target.getParent());
            Files.copy(in, target);
            n++;
        }
        return n;
    }
}
