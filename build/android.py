#!/usr/bin/env python3
"""Android steps of the Maven build (called from pom.xml).

  main: unpack the AARs from target/aars, put their classes into target/classes, link src/main/res with
        theirs through Debian's aapt (R.java for the app's packages, resources.ap_ for Robolectric) and write
        an R class for each library from its R.txt with the ids aapt gave.
  test: put the classes of the test-only AARs into target/test-classes and write Robolectric's test_config.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.environ.get("BUILD_TARGET") or os.path.join(BASE, "target")
APP_PACKAGE = "com.selvivex.shigongbao"
OWN_PACKAGES = ["com.selvivex.library", "com.hyphenate.easeui", "com.selvivex.lib.resource"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar_dir, classes_dir):
    out = []
    for aar in sorted(glob.glob(os.path.join(T, aar_dir, "*.aar"))):
        dest = os.path.join(T, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for values in glob.glob(os.path.join(dest, "res", "values*", "*.xml")):
                # aapt 1 refuses formats on android: attrs declared inside styleables, and <id> tags
                with open(values, encoding="utf-8") as f:
                    text = f.read()
                fixed = re.sub(r'<attr ([^>]*?)\s*format="[^"]*"([^>]*name="android:)', r"<attr \1\2", text)
                fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", fixed)
                fixed = re.sub(r'<id name=', '<item type="id" name=', fixed)
                if fixed != text:
                    with open(values, "w", encoding="utf-8") as f:
                        f.write(fixed)
            for layout in glob.glob(os.path.join(dest, "res", "layout*", "*.xml")):
                # aapt 1 wants an id declared before an @id/ reference to it in the same file
                with open(layout, encoding="utf-8") as f:
                    text = f.read()
                with open(layout, "w", encoding="utf-8") as f:
                    f.write(text.replace('"@id/', '"@+id/'))
        for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar")):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])
        out.append(dest)
    return out


def read_symbols(path):
    symbols = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def library_r(aars, app_symbols, r_dir):
    names = {}
    for dest in aars:
        r_txt, manifest = os.path.join(dest, "R.txt"), os.path.join(dest, "AndroidManifest.xml")
        if not (os.path.isfile(r_txt) and os.path.isfile(manifest)):
            continue
        with open(manifest, encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        names.setdefault(package, set()).update(read_symbols(r_txt).keys())
    for package, keys in names.items():
        if not keys or package == APP_PACKAGE or package in OWN_PACKAGES:
            continue
        types = {}
        for rtype, name in sorted(keys):
            if (rtype, name) in app_symbols:
                jtype, value = app_symbols[(rtype, name)]
                types.setdefault(rtype, []).append("    public static %s %s = %s;" % (jtype, name, value))
        body = "".join("  public static final class %s {\n%s\n  }\n" % (t, "\n".join(f)) for t, f in types.items())
        path = os.path.join(r_dir, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))


def main():
    classes = os.path.join(T, "classes")
    os.makedirs(classes, exist_ok=True)
    aars = unpack("aars", classes)
    r_dir = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    symbols = os.path.join(T, "r-symbols")
    os.makedirs(r_dir)
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(BASE, "src/main/AndroidManifest.xml"), "-S", os.path.join(BASE, "src/main/res")]
    for dest in aars:
        if os.path.isdir(os.path.join(dest, "res")) and os.listdir(os.path.join(dest, "res")):
            cmd += ["-S", os.path.join(dest, "res")]
    assets = os.path.join(BASE, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", r_dir, "--output-text-symbols", symbols,
            "--extra-packages", ":".join(OWN_PACKAGES), "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    library_r(aars, read_symbols(os.path.join(symbols, "R.txt")), r_dir)


def test():
    unpack("test-aars", os.path.join(T, "test-classes"))
    config = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % BASE)
        f.write("android_resource_apk=%s/resources.ap_\n" % T)
        f.write("android_merged_assets=%s/src/main/assets\n" % BASE)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main() if sys.argv[1] == "main" else test()
