#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt against the framework (API 29) and the AARs' res unpacked by
tools/unpack_aars.py; writes the app's R, one R per library package (only the symbols its R.txt lists, with the
app's values) and the resources APK that Robolectric loads.
Usage: aapt.py <manifest> <res> <assets> <aar-res> <gen-dir> <apk>"""
import os, re, subprocess, sys

manifest, res, assets, aar_res, gen, apk = sys.argv[1:7]
libs = [l.split() for l in open(os.path.join(aar_res, "libs.txt")) if l.strip()]
os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-S", res]
for name, _ in libs:
    if os.path.isdir(os.path.join(aar_res, name, "res")):
        cmd += ["-S", os.path.join(aar_res, name, "res")]
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
        "--output-text-symbols", gen, "-F", apk]
subprocess.run(cmd, check=True)

values = {}
for line in open(os.path.join(gen, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)
values[("styleable", "ColorStateListItem_android_lStar")] = values.get(("styleable", "ColorStateListItem_lStar"))

for name, package in libs:
    types = {}
    for line in open(os.path.join(aar_res, name, "R.txt")):
        if not line.strip():
            continue
        kind, rtype, field, _ = line.rstrip("\n").split(" ", 3)
        found = values.get((rtype, field))
        if found:
            types.setdefault(rtype, []).append(f"    public static {found[0]} {field} = {found[1]};")
    out = [f"package {package};", "", "public final class R {"]
    for rtype, fields in types.items():
        out += [f"  public static final class {rtype} {{"] + fields + ["  }"]
    out.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(out) + "\n")
