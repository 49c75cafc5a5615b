import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Converts the AARs in args[0] whose names start with one of args[1] (comma-separated) from the
 *  android.support classes they were compiled against to AndroidX, in place (build tool, not app code). */
public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> mappings = new HashSet<>();
        for (File aar : new File(args[0]).listFiles()) {
            for (String prefix : args[1].split(",")) {
                if (aar.getName().startsWith(prefix)) {
                    mappings.add(new FileMapping(aar, new File(aar.getPath() + ".jetified")));
                }
            }
        }
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(mappings, true, false);
        for (FileMapping m : mappings) {
            if (!m.getTo().renameTo(m.getFrom())) {
                throw new IllegalStateException("cannot replace " + m.getFrom());
            }
        }
    }
}
