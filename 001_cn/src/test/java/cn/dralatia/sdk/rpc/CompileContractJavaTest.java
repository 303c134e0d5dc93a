/*
 * Checks DralatiaAPI.compileContractJava against a temporary directory holding one Counter.java.
 * Valid source yields Counter.class in the destination, whose path is returned, and a syntax error
 * raises CompileException.
 */
package cn.dralatia.sdk.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.dralatia.sdk.exception.CompileException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompileContractJavaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a fresh folder, so the two tests never share sources. The file must be named
     * after its public class for javac to accept it.
     */
    private String sourceDir(String source) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, "Counter.java").toPath(), source.getBytes(StandardCharsets.UTF_8));
        return dir.getPath();
    }

    @Test
    public void compilesTheJavaFilesOfADirectory() throws Exception {
        String dest = folder.newFolder().getPath();
        String source = sourceDir("public class Counter { int n; public int add(int k) { return n += k; } }");
        // The first argument is the temporary root, not the source folder, and the call returns
        // the destination path it was given.
        assertEquals(dest, DralatiaAPI.compileContractJava(folder.getRoot().getPath(), source, dest));
        assertTrue(new File(dest, "Counter.class").isFile());
    }

    @Test
    public void reportsACompileError() throws Exception {
        String source = sourceDir("public class Counter { int n = ; }");
        assertThrows(CompileException.class,
                () -> DralatiaAPI.compileContractJava(folder.getRoot().getPath(), source, folder.newFolder().getPath()));
    }
}
