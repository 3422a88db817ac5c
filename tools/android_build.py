#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that dependency:list wrote to target/aars.txt and puts its classes.jar and
   libs/*.jar classes into target/classes (test-scope AARs into target/test-classes).
2. Links the app's res/ with every AAR's res/ through Debian's aapt against framework-res.apk,
   writes R.java for the app and for each library package, and packs target/resources.ap_, which
   Robolectric loads.

Usage: android_build.py <target dir> <framework-res.apk>
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.dranotia.skitracker"

target = os.path.abspath(sys.argv[1])
framework = sys.argv[2]
base = os.path.dirname(target)
aar_dir = os.path.join(target, "aars")
gen_dir = os.path.join(target, "generated-sources", "r")
gen_res = os.path.join(target, "generated-res")


def read_aars():
    aars = []
    with open(os.path.join(target, "aars.txt")) as f:
        for line in f:
            m = re.match(r"\s*([^:\s]+):([^:]+):aar:([^:]+):(\w+):(/\S+\.aar)", line)
            if m:
                aars.append((m.group(1) + "_" + m.group(2), m.group(4), m.group(5)))
    return aars


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.endswith("module-info.class") \
                    and not name.startswith("META-INF/"):
                z.extract(name, dest)


def unpack(aars):
    stamp = os.path.join(target, "aars.stamp")
    digest = hashlib.sha1(repr(aars).encode()).hexdigest()
    if os.path.exists(stamp) and open(stamp).read() == digest:
        return
    for d in (aar_dir, os.path.join(target, "classes"), os.path.join(target, "test-classes")):
        shutil.rmtree(d, ignore_errors=True)
    for name, scope, path in aars:
        out = os.path.join(aar_dir, name)
        with zipfile.ZipFile(path) as z:
            z.extractall(out)
        dest = os.path.join(target, "test-classes" if scope == "test" else "classes")
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, dest)
        fix_res(os.path.join(out, "res"))
    with open(stamp, "w") as f:
        f.write(digest)


def fix_res(res):
    """Rewrites the aapt2-only forms of a library's resources into the aapt1 forms of the same meaning."""
    if not os.path.isdir(res):
        return
    declared, used = set(), set()
    for root, _, files in os.walk(res):
        for fn in files:
            if not fn.endswith(".xml"):
                continue
            p = os.path.join(root, fn)
            text = open(p, encoding="utf-8").read()
            new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", new)
            declared.update(re.findall(r'<item\s+type="id"\s+name="([^"]+)"', new))
            declared.update(re.findall(r'<item\s+name="([^"]+)"\s+type="id"', new))
            used.update(re.findall(r'@\+id/([\w.]+)', new))
            if new != text:
                with open(p, "w", encoding="utf-8") as f:
                    f.write(new)
    missing = sorted(used - declared)
    if missing:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_declared_ids.xml"), "w") as f:
            f.write("<resources>\n")
            for i in missing:
                f.write('    <item type="id" name="%s"/>\n' % i)
            f.write("</resources>\n")


def aapt(res_dirs, r_txt_dir, java_dir=None, apk=None):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", framework]
    for d in res_dirs:
        cmd += ["-S", d]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    os.makedirs(r_txt_dir, exist_ok=True)
    cmd += ["--output-text-symbols", r_txt_dir]
    if java_dir:
        os.makedirs(java_dir, exist_ok=True)
        cmd += ["-m", "-J", java_dir]
    if apk:
        cmd += ["-F", apk]
    subprocess.run(cmd, check=True)
    return read_symbols(os.path.join(r_txt_dir, "R.txt"))


def read_symbols(path):
    symbols = {}
    if os.path.exists(path):
        for line in open(path):
            parts = line.split(None, 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def pin_types(lib_res):
    """<public> tags in res/values*/ pin ids; aapt1 then needs every type pinned and type 0x01 left
    to attr, so a first pass without them lists the types and each unpinned one gets a free id."""
    res = os.path.join(base, "src", "main", "res")
    out = os.path.join(gen_res, "values", "public_types.xml")
    if os.path.exists(out):
        os.remove(out)
    pinned = {}
    plain = os.path.join(target, "res-unpinned")
    shutil.rmtree(plain, ignore_errors=True)
    shutil.copytree(res, plain)
    public = re.compile(r'<public\s+type="(\w+)"\s+name="[^"]+"\s+id="0x7f([0-9a-fA-F]{2})[^>]*/>')
    for root, _, files in os.walk(plain):
        for fn in files:
            if fn.endswith(".xml") and os.path.basename(root).startswith("values"):
                p = os.path.join(root, fn)
                text = open(p, encoding="utf-8").read()
                for t, i in public.findall(text):
                    pinned[t] = int(i, 16)
                with open(p, "w", encoding="utf-8") as f:
                    f.write(public.sub("", text))
    if not pinned:
        return []
    symbols = aapt([plain] + lib_res, os.path.join(target, "r-unpinned"), os.path.join(target, "r-unpinned"))
    first = {}
    for (t, name) in symbols:
        if t not in ("styleable", "style"):
            first.setdefault(t, name)
    for d in [plain] + lib_res:  # R.txt writes a style's dots as underscores: take a real name
        for root, _, files in os.walk(d):
            for fn in files:
                if "style" not in first and fn.endswith(".xml") and os.path.basename(root).startswith("values"):
                    m = re.search(r'<style\s+name="([^"]+)"', open(os.path.join(root, fn), encoding="utf-8").read())
                    if m:
                        first["style"] = m.group(1)
    free = (i for i in range(2, 256) if i not in pinned.values())
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("<resources>\n")
        for t in sorted(first):
            if t not in pinned:
                f.write('    <public type="%s" name="%s" id="0x7f%02x0000"/>\n' % (t, first[t], next(free)))
        f.write("</resources>\n")
    return [gen_res]


def library_r(aars, symbols):
    """R.java for each library package: its own R.txt's names with the final table's ids."""
    for name, scope, _ in aars:
        out = os.path.join(aar_dir, name)
        r_txt = os.path.join(out, "R.txt")
        manifest = os.path.join(out, "AndroidManifest.xml")
        if not os.path.exists(r_txt) or not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        if package == APP_PACKAGE:
            continue
        types = {}
        for key in read_symbols(r_txt):
            if key in symbols:
                types.setdefault(key[0], []).append((key[1], symbols[key]))
        if not types:
            continue
        lines = ["package %s;\n" % package, "public final class R {"]
        for t in sorted(types):
            lines.append("    public static final class %s {" % t)
            for n, (kind, value) in types[t]:
                if kind == "int[]":
                    lines.append("        public static final int[] %s = %s;" % (n, value))
                else:
                    lines.append("        public static final int %s = %s;" % (n, value))
            lines.append("    }")
        lines.append("}\n")
        d = os.path.join(gen_dir, *package.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write("\n".join(lines))


def main():
    aars = read_aars()
    unpack(aars)
    lib_res = [os.path.join(aar_dir, n, "res") for n, _, _ in aars
               if os.path.isdir(os.path.join(aar_dir, n, "res"))]
    shutil.rmtree(gen_dir, ignore_errors=True)
    extra = pin_types(lib_res)
    symbols = aapt([os.path.join(base, "src", "main", "res")] + extra + lib_res,
                   os.path.join(target, "r-txt"), gen_dir, os.path.join(target, "resources.ap_"))
    library_r(aars, symbols)


main()
