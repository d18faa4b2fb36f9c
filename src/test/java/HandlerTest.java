/*
 * Drives the program end to end by calling Main.main with command-line arguments while System.out
 * is captured, and checks the printed text, the entry names of the written jar, or the behaviour
 * of its classes. Each test compiles a two-class jar from source, and most run a script file of
 * one command per line. Paths under the shared temp directory are reused inside a test, so
 * script.txt and out.jar are overwritten by each call to edit.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through Main as a user types it, on a jar built here; every test uses its own
 * package, since ClassPool.getDefault() caches classes by name for the whole test JVM.
 */
public class HandlerTest {
    /**
     * JUnit supplies a fresh directory to each test method, so the fixed names in.jar, out.jar and
     * script.txt cannot clash between tests.
     */
    @TempDir
    Path dir;

    /** A jar holding PKG.util.Calc and PKG.app.App, compiled from source here. */
    private Path inputJar(String pkg) throws Exception {
        Path src = dir.resolve("src"), classes = dir.resolve("classes");
        // Calc has exactly two fields, two public constructors and two methods, which the listing
        // and editing tests count on.
        Path calc = write(src.resolve("Calc.java"), "package " + pkg + ".util;\n"
                + "public class Calc {\n"
                + "    public int base = 1;\n"
                + "    public String label;\n"
                + "    public Calc() {}\n"
                + "    public Calc(int b) { base = b; }\n"
                + "    public int add(int a, int b) { return a + b; }\n"
                + "    public String name() { return \"calc\"; }\n"
                + "}\n");
        // App uses Calc.add(2, 3), so App.run() returns 5 only when Calc resolves from the same
        // jar.
        Path app = write(src.resolve("App.java"), "package " + pkg + ".app;\n"
                + "public class App { public static int run() { return new " + pkg + ".util.Calc().add(2, 3); } }\n");
        // Both sources are compiled in one call so App's reference to Calc resolves; a result of 0
        // means success, and -d lays classes out as classes/PKG/app/App.class.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.toString(), calc.toString(), app.toString()));
        Path jar = dir.resolve("in.jar");
        // Only two entries are written, with no directory entries, App before Calc; the listing
        // test expects that order and the removal test expects nothing else in the jar.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            for (String name : new String[] {"/app/App.class", "/util/Calc.class"}) {
                out.putNextEntry(new JarEntry(pkg + name));
                out.write(Files.readAllBytes(classes.resolve(pkg + name)));
            }
        }
        return jar;
    }

    private Path write(Path file, String text) throws Exception {
        // The parent directory is created on the first write; later writes to the same file
        // replace its text.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** Runs the program and returns what it printed. */
    private String run(String... args) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush on, so nothing printed stays buffered when the stream is swapped back.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(old);
        }
        return printed.toString();
    }

    /** Runs a script on a fresh jar of package pkg, writing out.jar, and returns what it printed. */
    private String edit(String pkg, String script) throws Exception {
        return run("--i", inputJar(pkg).toString(), "--script", write(dir.resolve("script.txt"), script).toString(),
                "--o", dir.resolve("out.jar").toString());
    }

    private List<String> entries(Path jar) throws Exception {
        try (JarFile file = new JarFile(jar.toFile())) {
            // Collections.list keeps entry order, so comparing these lists also checks that order
            // is preserved.
            return Collections.list(file.entries()).stream().map(JarEntry::getName).collect(Collectors.toList());
        }
    }

    private Class<?> load(Path jar, String name) throws Exception {
        // A null parent leaves only the bootstrap classes, so classes load from this jar rather
        // than from the test class path.
        return new URLClassLoader(new URL[] {jar.toUri().toURL()}, null).loadClass(name);
    }

    @Test
    public void listsClasses() throws Exception {
        // Classes come out dotted and in entry order: App, then Calc.
        assertEquals("p1.app.App\np1.util.Calc\n", run("--i", inputJar("p1").toString(), "--list-classes"));
    }

    @Test
    public void listsPackages() throws Exception {
        assertEquals("p2.app\np2.util\n", run("--i", inputJar("p2").toString(), "--list-packages"));
    }

    @Test
    public void listsMethodsFieldsAndConstructors() throws Exception {
        String jar = inputJar("p3").toString();
        // Methods print as Class.name(types), fields as bare names, and constructors as
        // Class(types).
        assertEquals("p3.util.Calc.add(int,int)\np3.util.Calc.name()\n", run("--i", jar, "--list-methods", "p3.util.Calc"));
        assertEquals("base\nlabel\n", run("--i", jar, "--list-fields", "p3.util.Calc"));
        assertEquals("p3.util.Calc()\np3.util.Calc(int)\n", run("--i", jar, "--list-constructors", "p3.util.Calc"));
        // An unknown class gives a message instead of an exception.
        assertEquals("No such class found\n", run("--i", jar, "--list-methods", "p3.util.Nope"));
    }

    @Test
    public void scriptAddsAndRemovesClassesAndInterfaces() throws Exception {
        // Gone and GoneToo are removed in the same script that adds them, while removing Calc,
        // which App uses, is expected to be refused and Calc kept.
        String printed = edit("p4", "add-class p4.extra.Tool\nadd-interface p4.extra.Shape\n"
                + "add-class p4.extra.Gone\nremove-class p4.extra.Gone\n"
                + "add-interface p4.extra.GoneToo\nremove-interface p4.extra.GoneToo\n"
                + "remove-class p4.util.Calc\n");
        Path out = dir.resolve("out.jar");
        assertTrue(printed.contains("Delete not possible"));
        List<String> names = entries(out);
        assertTrue(names.contains("p4/util/Calc.class"));
        assertFalse(names.contains("p4/extra/Gone.class") || names.contains("p4/extra/GoneToo.class"));
        // isInterface tells an add-class result from an add-interface result.
        assertFalse(load(out, "p4.extra.Tool").isInterface());
        assertTrue(load(out, "p4.extra.Shape").isInterface());
    }

    @Test
    public void scriptAddsAndRemovesPackages() throws Exception {
        // Removing p5.util, which still holds Calc, is expected to be refused; p5.tmp is added and
        // removed.
        String printed = edit("p5", "add-package p5.more\nadd-package p5.tmp\nremove-package p5.tmp\nremove-package p5.util\n");
        assertTrue(printed.contains("Cannot delete package"));
        List<String> names = entries(dir.resolve("out.jar"));
        // A package shows up as a directory entry ending in a slash.
        assertTrue(names.contains("p5/more/"));
        assertFalse(names.contains("p5/tmp/"));
        assertTrue(names.contains("p5/util/Calc.class"));
    }

    @Test
    public void scriptAddsAndRemovesMethods() throws Exception {
        // The member source goes in brackets after the class; the unknown class Nope and method
        // nosuch must not stop the lines that follow.
        edit("p6", "add-method p6.util.Nope[public int one() { return 1; }]\n"
                + "add-method p6.util.Calc[public int twice(int x) { return x * 2; }]\nremove-method p6.util.Calc name\n"
                + "remove-method p6.util.Calc nosuch\n");
        Class<?> calc = load(dir.resolve("out.jar"), "p6.util.Calc");
        // twice(7) gives 7 * 2 = 14.
        assertEquals(14, calc.getMethod("twice", int.class).invoke(calc.getConstructor().newInstance(), 7));
        assertFalse(List.of(calc.getDeclaredMethods()).stream().anyMatch(m -> m.getName().equals("name")));
    }

    @Test
    public void scriptChangesMethodCode() throws Exception {
        // $1 and $2 stand for the method's parameters and $_ for the result in after-code; the
        // body file may start with a comment line.
        Path body = write(dir.resolve("body.txt"), "// the product\nreturn $1 * $2;");
        Path before = write(dir.resolve("before.txt"), "base = 100;");
        Path after = write(dir.resolve("after.txt"), "$_ = $_ + \"!\";");
        edit("p7", "set-method-body p7.util.Calc add " + body + "\n"
                + "add-before-method p7.util.Calc name " + before + "\n"
                + "add-after-method p7.util.Calc name " + after + "\n");
        Class<?> calc = load(dir.resolve("out.jar"), "p7.util.Calc");
        Object instance = calc.getConstructor().newInstance();
        // With the new body, add(4, 5) gives 4 * 5 = 20 instead of 9.
        assertEquals(20, calc.getMethod("add", int.class, int.class).invoke(instance, 4, 5));
        // The before-code runs, then the original "calc", then the after-code appends "!".
        assertEquals("calc!", calc.getMethod("name").invoke(instance));
        // base went from 1 to 100 only because name() ran its inserted before-code.
        assertEquals(100, calc.getField("base").get(instance));
    }

    @Test
    public void scriptAddsAndRemovesFields() throws Exception {
        edit("p8", "add-field p8.util.Calc[public int extra = 42;]\nremove-field p8.util.Calc label\n");
        Class<?> calc = load(dir.resolve("out.jar"), "p8.util.Calc");
        assertEquals(42, calc.getField("extra").get(calc.getConstructor().newInstance()));
        assertFalse(List.of(calc.getFields()).stream().anyMatch(f -> f.getName().equals("label")));
    }

    @Test
    public void scriptEditsConstructors() throws Exception {
        Path body = write(dir.resolve("cons.txt"), "base = $1 * 10;");
        // Calc has no (int, int) constructor, so the first line must not stop the rest; the last
        // line rewrites Calc(int).
        edit("p9", "set-constructor-body p9.util.Calc(int, int) " + body + "\nadd-class p9.extra.Tool\nadd-constructor p9.extra.Tool[int a]\n"
                + "add-constructor p9.util.Calc[String s]\nremove-constructor p9.util.Calc()\n"
                + "set-constructor-body p9.util.Calc(int) " + body + "\n");
        Path out = dir.resolve("out.jar");
        Class<?> calc = load(out, "p9.util.Calc");
        // The new Calc(int) body sets base to 3 * 10 = 30.
        assertEquals(30, calc.getField("base").get(calc.getConstructor(int.class).newInstance(3)));
        calc.getConstructor(String.class);
        // Calc() is removed and Calc(String) added, leaving Calc(int) and Calc(String).
        assertEquals(2, calc.getConstructors().length);
        // getConstructor throws when the constructor is missing, which fails the test.
        load(out, "p9.extra.Tool").getConstructor(int.class);
    }

    @Test
    public void outputAloneCopiesEveryEntry() throws Exception {
        Path in = inputJar("p10"), out = dir.resolve("out.jar");
        // With no script, the output must be a byte-for-byte copy in the same entry order.
        run("--i", in.toString(), "--o", out.toString());
        assertEquals(entries(in), entries(out));
        try (JarFile a = new JarFile(in.toFile()); JarFile b = new JarFile(out.toFile())) {
            for (String name : entries(in)) {
                assertArrayEquals(a.getInputStream(a.getEntry(name)).readAllBytes(), b.getInputStream(b.getEntry(name)).readAllBytes());
            }
        }
        assertEquals(5, load(out, "p10.app.App").getMethod("run").invoke(null));
    }

    @Test
    public void outputDropsQueuedRemovalsAndWritesEachEntryOnce() throws Exception {
        Path in = inputJar("p12"), out = dir.resolve("out.jar");
        // DataSet is driven directly to queue a removal and a modification together.
        DataSet dataSet = new DataSet(new JarLoader());
        dataSet.load(in.toString());
        dataSet.addClassToRemove("p12.app.App");
        dataSet.addModifiedClass(dataSet.getClassFromJar("p12.util.Calc"));
        dataSet.newjar(in.toString(), out.toString());
        // App is dropped, and Calc, both original and modified, appears exactly once.
        assertEquals(List.of("p12/util/Calc.class"), entries(out));
    }

    @Test
    public void refusesMissingOrSameFiles() throws Exception {
        String in = inputJar("p11").toString();
        // Output without input is refused, as is a script without an output.
        assertEquals("No input/output file\n", run("--o", "x.jar"));
        assertEquals("No input/output file\n", run("--i", in, "--script", "s.txt"));
        byte[] before = Files.readAllBytes(Path.of(in));
        // Same input and output path is refused, and the input bytes must stay unchanged.
        assertEquals("Cannot modify input file\n", run("--i", in, "--o", in));
        assertArrayEquals(before, Files.readAllBytes(Path.of(in)));
    }
}
