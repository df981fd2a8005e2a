#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied into <target>/aar: their classes into <target>/classes, or the folder
given second (Maven puts no AAR on a class path), and a copy of their res/ into <target>/aar-res/<name>/res,
rewritten where Debian's aapt (v1, framework API 29) can't read the newer syntax.
<target>/aar-res/libs.txt lists name and package."""
import os, re, shutil, sys, zipfile

target = sys.argv[1]
classes = sys.argv[2] if len(sys.argv) > 2 else os.path.join(target, "classes")
resroot = os.path.join(target, "aar-res")
shutil.rmtree(resroot, ignore_errors=True)
os.makedirs(resroot)
os.makedirs(classes, exist_ok=True)
libs = []


def unpack_jar(data):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if n.endswith("/") or (n.startswith("META-INF/") and not n.endswith(".kotlin_module")):
                continue
            out = os.path.join(classes, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(n))


def fix_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<macro name="[^"]*">[^<]*</macro>\s*', '', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:translation[XYZ]")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:translation[XYZ]") format="[^"]*"', r'\1', text)
    text = re.sub(r'<dimen name="([^"]+)">(\d+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
    return text


for aar in sorted(os.listdir(os.path.join(target, "aar"))):
    name = aar[:-4]
    with zipfile.ZipFile(os.path.join(target, "aar", aar)) as z:
        names = z.namelist()
        for n in names:
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                unpack_jar(z.read(n))
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        rtxt = z.read("R.txt") if "R.txt" in names else b""
        if not res and not rtxt.strip():
            continue
        macros = {}
        for n in res:
            if "/values" in n:
                for m in re.finditer(r'<macro name="([^"]*)">([^<]*)</macro>', z.read(n).decode()):
                    macros[m.group(1)] = m.group(2)
        libdir = os.path.join(resroot, name)
        for n in res:
            folder = n.split("/")[1]
            if re.search(r"-v(3[1-9])\b", folder):
                continue
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode()
                if folder.startswith("values"):
                    text = fix_values(text, macros)
                if folder.startswith("layout"):
                    text = text.replace('="@id/', '="@+id/')
                text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
                data = text.encode()
            out = os.path.join(libdir, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
        os.makedirs(libdir, exist_ok=True)
        with open(os.path.join(libdir, "R.txt"), "wb") as f:
            f.write(rtxt)
        libs.append(f"{name} {package}")

with open(os.path.join(resroot, "libs.txt"), "w") as f:
    f.write("\n".join(libs) + "\n")
