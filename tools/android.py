#!/usr/bin/env python3
"""Android build step for Maven (no Gradle, no Android SDK): called by exec-maven-plugin in generate-sources.

  android.py <module dir> [extra R package ...]

- unzips classes.jar and libs/*.jar of the AARs that dependency:copy-dependencies put into target/aar/{main,test}
  into target/classes and target/test-classes;
- copies the AARs' res folders, rewritten for Debian's aapt1 against the API-29 framework;
- links the module's manifest, res and assets with those res into target/resources.ap_ (read by Robolectric);
- writes R.java for the app package, for the extra packages given and for each AAR package with an R.txt, the ids
  taken from the linked table;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
module = os.path.abspath(sys.argv[1])
extra_packages = " ".join(sys.argv[2:]).split()
target = os.path.join(module, "target")
main_dir = os.path.join(module, "src", "main")
manifest = os.path.join(main_dir, "AndroidManifest.xml")
gen = os.path.join(target, "generated-sources", "r")
libres = os.path.join(target, "aar-res")


def framework_names():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)", out))


def unzip_aars():
    stamp = os.path.join(target, "aar.stamp")
    aars = sorted(glob.glob(os.path.join(target, "aar", "*", "*.aar")))
    listing = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return aars
    shutil.rmtree(libres, ignore_errors=True)
    for aar in aars:
        scope = os.path.basename(os.path.dirname(aar))
        if scope == "test" and os.path.exists(os.path.join(target, "aar", "main", os.path.basename(aar))):
            continue
        out = os.path.join(target, "classes" if scope == "main" else "test-classes")
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                        for f in j.namelist():
                            if not f.startswith("META-INF/") or f.endswith(".kotlin_module") or f.startswith("META-INF/services/"):
                                j.extract(f, out)
                elif entry.startswith("res/") or entry in ("R.txt", "AndroidManifest.xml"):
                    z.extract(entry, os.path.join(libres, name))
    with open(stamp, "w") as f:
        f.write(listing)
    return aars


ID_TAG = re.compile(r"<id\s+name=\"([^\"]+)\"\s*/>")


def rewrite_res(res_dir, known, macros):
    """Rewrites one res folder in place so that aapt1 with the API-29 framework accepts it."""
    def unknown_android(name):
        return "attr/" + name not in known

    for path in glob.glob(os.path.join(res_dir, "*", "*.xml")):
        folder = os.path.basename(os.path.dirname(path))
        with open(path, encoding="utf-8") as f:
            text = f.read()
        orig = text
        text = re.sub(r"@android:color/system_[a-z_0-9]+", "@android:color/darker_gray", text)
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
        if folder.startswith("values"):
            text = ID_TAG.sub(r'<item name="\1" type="id"/>', text)
            text = re.sub(r"<macro\s+name=\"[^\"]+\"\s*>[^<]*</macro>", "", text)
            text = re.sub(r"<dimen\s+name=\"([^\"]+)\"\s*>\s*([0-9.]+%)\s*</dimen>",
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            # framework attributes newer than API 29: dropped from styles, local attrs inside declare-styleable
            text = re.sub(r"<item\s+name=\"android:([A-Za-z]+)\"[^>]*>[^<]*</item>",
                          lambda m: "" if unknown_android(m.group(1)) else m.group(0), text)

            def attr_tag(m):
                attrs, close = m.group(1), m.group(2)
                name = re.search(r'name="android:([A-Za-z]+)"', attrs)
                if not name:
                    return m.group(0)
                if not unknown_android(name.group(1)):
                    return "<attr%s%s>" % (re.sub(r'\s*format="[^"]*"', "", attrs), close)
                attrs = attrs.replace('name="android:', 'name="android_')
                if "format=" not in attrs and close:
                    attrs += ' format="reference|string|integer|float|color|boolean|dimension"'
                return "<attr%s%s>" % (attrs, close)
            text = re.sub(r"<attr\b([^>]*?)(/?)>", attr_tag, text)
        else:
            text = text.replace('"@id/', '"@+id/')
            text = re.sub(r"\s+android:([A-Za-z]+)=\"[^\"]*\"",
                          lambda m: "" if unknown_android(m.group(1)) else m.group(0), text)
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def collect_macros():
    macros = {}
    for path in glob.glob(os.path.join(libres, "*", "res", "values*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            for name, value in re.findall(r"<macro\s+name=\"([^\"]+)\"\s*>([^<]*)</macro>", f.read()):
                macros[name] = value.strip()
    return macros


def package_of(manifest_path):
    with open(manifest_path, encoding="utf-8") as f:
        return re.search(r"package=\"([^\"]+)\"", f.read()).group(1)


def read_symbols(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { ... }'."""
    symbols = []
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols.append(parts)
    return symbols


def write_r(package, symbols, values, extra=""):
    by_type = {}
    for kind, rtype, name, _ in symbols:
        value = values.get((rtype, name))
        if value is not None:
            by_type.setdefault(rtype, []).append((kind, name, value))
    lines = ["/* Generated by tools/android.py from the linked resource table. */", "package %s;" % package, "",
             "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        seen = set()
        for kind, name, value in by_type[rtype]:
            if name not in seen:
                seen.add(name)
                lines.append("    public static final %s %s = %s;" % (kind, name, value.strip()))
        lines.append("  }")
    lines.append(extra)
    lines.append("}")
    out = os.path.join(gen, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def navigation_class():
    names = []
    for path in sorted(glob.glob(os.path.join(main_dir, "res", "xml", "*.xml"))):
        with open(path, encoding="utf-8") as f:
            if re.search(r"<navigation[\s>]", f.read()):
                names.append(os.path.basename(path)[:-4])
    if not names:
        return ""
    return "  public static final class navigation {\n%s  }" % "".join(
        "    public static final int %s = xml.%s;\n" % (n, n) for n in names)


def main():
    known = framework_names()
    unzip_aars()
    lib_dirs = sorted(d for d in glob.glob(os.path.join(libres, "*")) if os.path.isdir(os.path.join(d, "res")))
    fixed = os.path.join(libres, ".fixed")
    if not os.path.exists(fixed):
        macros = collect_macros()
        for d in lib_dirs:
            rewrite_res(os.path.join(d, "res"), known, macros)
        open(fixed, "w").close()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    app_res = os.path.join(main_dir, "res")
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", FRAMEWORK, "-F", os.path.join(target, "resources.ap_"), "-J", gen, "--output-text-symbols", target]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in lib_dirs:
        cmd += ["-S", os.path.join(d, "res")]
    assets = os.path.join(main_dir, "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit(result.returncode)
    for stray in glob.glob(os.path.join(gen, "*.java")):
        os.remove(stray)
    values = {(t, n): v for _, t, n, v in read_symbols(os.path.join(target, "R.txt"))}
    app_package = package_of(manifest)
    app_symbols = read_symbols(os.path.join(target, "R.txt"))
    nav = navigation_class()
    for package in [app_package] + extra_packages:
        write_r(package, app_symbols, values, nav)
    for d in lib_dirs:
        rtxt = os.path.join(d, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            package = package_of(os.path.join(d, "AndroidManifest.xml"))
            if package != app_package and package not in extra_packages:
                write_r(package, read_symbols(rtxt), values)
    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (manifest, os.path.join(target, "resources.ap_"), app_package))


if __name__ == "__main__":
    main()
