/*
 * Builds one aapt command line step by step. The app's manifest, resources and output paths go in
 * first, and then every runtime AAR whose res directory has entries adds its own -S directory.
 * Meanwhile each AAR's classes.jar and libs jars are extracted into the classes directory of its
 * scope. aapt starts only after both scopes have been walked, so its arguments are complete, and a
 * non-zero exit stops the build before the properties file is written. That file names the
 * resources.ap_ produced by this same run, so it has to come last.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Runs at generate-sources: unpacks the AARs that Maven copied to target/aar, puts their classes on
 * the class path, compiles the app's and the AARs' resources with Debian's aapt into R.java and
 * target/resources.ap_, and writes the file from which Robolectric reads them.
 */
public class Aapt {
    /**
     * Colon-separated package names for --extra-packages, so that aapt also writes an R class into
     * each of these packages and not only into the manifest's package.
     */
    static final String PACKAGES = "android.support.compat:android.support.coordinatorlayout:"
            + "android.support.design:android.support.transition:android.support.v7.appcompat:"
            + "android.support.v7.cardview:android.support.v7.recyclerview:com.google.android.gms.common";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = base.resolve("target");
        // -f overwrites earlier outputs, -m creates package directories under the -J folder, and
        // --auto-add-overlay lets the AAR -S directories added later define resources that the
        // app's own res lacks.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "--extra-packages", PACKAGES));
        // Test AARs only supply classes, which go to test-classes; only runtime AARs add resource
        // directories to the command.
        for (String scope : new String[]{"runtime", "test"}) {
            Path classes = mkdirs(target.resolve(scope.equals("test") ? "test-classes" : "classes"));
            // listFiles gives null when the directory does not exist, and that case is treated as
            // an empty array.
            File[] aars = target.resolve("aar").resolve(scope).toFile().listFiles();
            for (File aar : aars == null ? new File[0] : aars) {
                Path dir = target.resolve("aar/unpacked").resolve(aar.getName());
                unzip(aar.toPath(), dir);
                File[] jars = dir.resolve("libs").toFile().listFiles();
                // unzip returns without doing anything when classes.jar is absent. The libs jars
                // are extracted after it with REPLACE_EXISTING, so a class found in both ends up
                // as the libs copy.
                unzip(dir.resolve("classes.jar"), classes);
                for (File jar : jars == null ? new File[0] : jars) {
                    unzip(jar.toPath(), classes);
                }
                String[] res = dir.resolve("res").toFile().list();
                // A res directory that is missing or empty is left off the command.
                if (scope.equals("runtime") && res != null && res.length > 0) {
                    command.addAll(List.of("-S", dir.resolve("res").toString()));
                }
            }
        }
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = mkdirs(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.ralvelio.pakchat\n");
    }

    static Path mkdirs(Path dir) throws IOException {
        return Files.createDirectories(dir);
    }

    /**
     * Writes each file entry of the archive under into, replacing existing files. Directory
     * entries are skipped because each file creates its own parent directories, and a missing
     * archive is a no-op.
     */
    static void unzip(Path zip, Path into) throws IOException {
        if (!Files.exists(zip)) {
            return;
        }
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                Path out = into.resolve(entry.getName()).normalize();
                // A name such as ../x normalizes to a path outside into, so startsWith fails and
                // the entry is skipped.
                if (entry.isDirectory() || !out.startsWith(into)) {
                    continue;
                }
                mkdirs(out.getParent());
                try (InputStream in = file.getInputStream(entry)) {
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
