package start;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The five programs and the library examples: each Application class and the Activity it starts with.
 */
public class Programs {
    private static final Map<String, String[]> PROGRAMS = new LinkedHashMap<>();

    static {
        PROGRAMS.put("portal", new String[] {"cn.dradavo.lincao.portal.application.MzApplication",
                "cn.dradavo.mapzone.login.activity.LoginActivity"});
        PROGRAMS.put("login", new String[] {"cn.dradavo.mapzone.login.application.LoginApplication",
                "cn.dradavo.mapzone.MainActivity"});
        PROGRAMS.put("forms", new String[] {"com.lorvetec.common.activity.CommonApplication",
                "com.lorvetec.common.activity.NewFormMainActivity"});
        PROGRAMS.put("utilities", new String[] {"com.calvira.dradavo.activity.UtilApplcation",
                "com.calvira.dradavo.activity.UtilMainActivity"});
        PROGRAMS.put("survey", new String[] {"android.app.Application",
                "com.draderio.mapzone.example.SurveyExampleActivity"});
        PROGRAMS.put("tools", new String[] {"com.calvira.dradavo.activity.UtilApplcation",
                "com.calvira.dradavo.example.ToolsExampleActivity"});
        PROGRAMS.put("update", new String[] {"com.dradavo.update.application.UpdateApplication",
                "com.dradavo.update.UpdateMainActivity"});
        PROGRAMS.put("map", new String[] {"android.app.Application", "example.MapExample"});
    }

    public static String name() {
        return System.getProperty("program", "portal");
    }

    public static String[] get(String name) {
        String[] program = PROGRAMS.get(name);
        if (program == null) {
            throw new IllegalArgumentException("no program " + name + "; one of " + PROGRAMS.keySet());
        }
        return program;
    }
}
