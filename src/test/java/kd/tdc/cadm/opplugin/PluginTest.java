/*
 * Reloads the in-memory store from data/sample.json before each test, runs one plug-in through
 * OpRunner while capturing what it prints, and reads stored rows back as copies.
 */
package kd.tdc.cadm.opplugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;
import kd.bos.host.OpRunner;

/** Runs the plug-ins as the runner does, on data/sample.json loaded afresh for each test. */
abstract class PluginTest {

    @BeforeEach
    void loadSample() throws IOException {
        MemoryStore.load(Path.of("data/sample.json"));
    }

    /** Runs the plug-in or validator on the bills with the options (name=value); returns what it printed. */
    static String run(String plugin, String operateKey, String ids, String... options) throws Exception {
        OperateOption option = OperateOption.create();
        for (String pair : options) {
            // Splits at the first '=' only, so "interviewee=abc==" keeps "abc==" as its value; an
            // option without '=' throws StringIndexOutOfBoundsException.
            int eq = pair.indexOf('=');
            option.setVariableValue(pair.substring(0, eq), pair.substring(eq + 1));
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        // System.out is restored in finally, so a throwing plug-in leaves no later output
        // captured; the captured text is then echoed to it.
        try {
            // "311,313" becomes the strings "311" and "313".
            OpRunner.run(plugin, operateKey, ids.split(","), option);
        } finally {
            System.setOut(out);
        }
        out.print(printed.toString(StandardCharsets.UTF_8));
        return printed.toString(StandardCharsets.UTF_8);
    }

    static DynamicObject row(String entity, long id) {
        return MemoryStore.load(entity, id);
    }

    static List<DynamicObject> rows(String entity, String field, Object value) {
        return MemoryStore.query(entity, field, Collections.singletonList(value));
    }
}
