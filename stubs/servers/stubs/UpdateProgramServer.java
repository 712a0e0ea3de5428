// Starts the update stand-in for the update program (./start update and its tests): the product and app
// code that its entry screen (UpdateMainActivity) registers, with two released versions, each with its
// change log and its package file.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UpdateProgramServer {
    /** The product id and app code that UpdateMainActivity sets. */
    public static final String PRODUCT = "YOUR_APP_CODE";
    public static final String APP = "YOUR_DEVICE_CODE";
    /** The package of this program's manifest. */
    public static final String PACKAGE = "cn.dradavo.lincao.portal";

    private UpdateProgramServer() {
    }

    /** The update stand-in holding this program's versions 1.0.0 and 1.0.1. */
    public static UpdateServer start() throws IOException {
        UpdateServer update = new UpdateServer();
        update.addApp(APP, PRODUCT);
        update.describe(APP, "更新示例", PACKAGE);
        update.release(APP, "1.0.0", apk("1.0.0"), "<p>首个版本</p>", false);
        update.release(APP, "1.0.1", apk("1.0.1"), "<p>修复下载中断</p><p>新增更新日志</p>", false);
        return update;
    }

    /** A package file of some kilobytes: its manifest (package, version) and code. */
    public static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + PACKAGE + "\" android:versionName=\"" + version + "\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            byte[] code = new byte[8192];
            new Random(version.hashCode()).nextBytes(code);
            zip.write(code);
        }
        return bytes.toByteArray();
    }
}
