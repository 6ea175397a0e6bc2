/*
 * Unpacks the AARs, links all resources with one aapt run, then writes the properties file for
 * Robolectric. main walks the sorted AARs and unpacks only those not yet unpacked. For each
 * library with resources, it collects a -S folder and its manifest package. unpack sends XML
 * through the XML rewrite below and jar entries through extractClasses. The properties file is
 * written only after aapt exits with 0.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by maven-antrun in generate-sources. Maven cannot put AARs on a class path, so
 * this unpacks each AAR that copy-dependencies left in target/aars: its res/ and manifest go to
 * target/aar/NAME, its classes into target/classes (androidx.test ones into target/test-classes).
 * Then one aapt call makes R for the app and every library, and the resource package that
 * Robolectric reads through test_config.properties.
 * Arguments: the project folder and the framework-res.apk to link against.
 */
public class AndroidBuild {
    /**
     * Captures the value of the first package="..." attribute in a manifest. Each library's value
     * becomes an --extra-packages entry.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        // target/aars must exist; otherwise listFiles returns null and the sort fails.
        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order of the -S folders, so aapt sees the libraries in the same order
        // on every run.
        Arrays.sort(aars);
        // -f overwrites existing output and -m makes package folders under -J. --auto-add-overlay
        // lets later -S folders add resources the earlier ones lack. The app's own res comes
        // first.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (File aar : aars) {
            // Removes every ".aar" in the name, not only the suffix; core-1.0.aar gives core-1.0.
            String name = aar.getName().replace(".aar", "");
            Path out = target.resolve("aar").resolve(name);
            Path classes = target.resolve(name.startsWith("androidx.test") ? "test-classes" : "classes");
            // An unpacked manifest marks the AAR as done, so reruns skip it. Delete
            // target/aar/NAME to unpack it again.
            if (!Files.exists(out.resolve("AndroidManifest.xml"))) unpack(aar, out, classes);
            Path res = out.resolve("res");
            // Only a library with a non-empty res folder adds a -S folder and a package.
            if (Files.isDirectory(res) && res.toFile().list().length > 0) {
                Matcher m = PACKAGE.matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
                command.addAll(List.of("-S", res.toString()));
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // aapt writes an R for com.example.beats and one for each listed package. The packages are
        // joined by colons, e.g. a:b.
        command.addAll(List.of("--extra-packages", String.join(":", packages),
                "--custom-package", "com.example.beats", "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit stops the build before test_config.properties is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.example.beats\n");
    }

    static void unpack(File aar, Path out, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path dest = out.resolve(n);
                    Files.createDirectories(dest.getParent());
                    // readAllBytes stops at the end of the current entry, not at the end of the
                    // AAR.
                    byte[] data = zip.readAllBytes();
                    if (n.endsWith(".xml")) data = fixXml(new String(data, StandardCharsets.UTF_8));
                    Files.write(dest, data);
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The nested jar is read straight from the AAR stream. It is left open so the
                    // loop can go on to the next entry.
                    extractClasses(zip, classes);
                }
            }
        }
    }

    /** Android 10's aapt rejects these forms that newer AARs use. */
    static byte[] fixXml(String xml) {
        // <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Drops format from a redeclared android: attr written name first. <attr
        // name="android:textSize" format="dimension"> becomes <attr name="android:textSize">.
        xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
        // The same for an android: attr written with format before name.
        xml = xml.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        // References become @+id/, which declares the id where no resource defines it. Both
        // attribute values and element text are covered.
        xml = xml.replace("\"@id/", "\"@+id/").replace(">@id/", ">@+id/");
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Writes each .class entry under its package path below classes, so a class found in two jars
     * keeps the later copy. The stream is not closed.
     */
    static void extractClasses(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path dest = classes.resolve(e.getName());
            Files.createDirectories(dest.getParent());
            Files.write(dest, in.readAllBytes());
        }
    }
}
