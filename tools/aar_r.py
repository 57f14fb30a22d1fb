#!/usr/bin/env python3
"""Puts the classes of the AARs under AARS (as copied by maven-dependency-plugin) into CLASSES, since Maven
leaves AARs off the class path, and with R_OUT writes an R.java for each from its R.txt: the AARs' code reads its
R fields at run time. aapt (v1) cannot compile the AARs' resources, so these ids name no real resource; zero ids
get unique values. androidx.fragment is left out: the project holds its own androidx/fragment/R.java.
Usage: aar_r.py AARS CLASSES [R_OUT]"""
import io, os, re, sys, zipfile

aars, classes_dir = sys.argv[1], sys.argv[2]
r_out = sys.argv[3] if len(sys.argv) > 3 else None
skip = {"androidx.fragment", "com.xgxy.irgame.hokm", "com.valnonor.sdk"}
classes = {}
next_id = [0x7f300000]

def number(v):
    return int(v, 16) if v.startswith("0x") else int(v)

def new_id():
    next_id[0] += 1
    return hex(next_id[0])

for root, _, files in sorted(os.walk(aars)):
    for name in sorted(f for f in files if f.endswith(".aar")):
        with zipfile.ZipFile(os.path.join(root, name)) as aar:
            entries = set(aar.namelist())
            if "classes.jar" in entries:
                with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                    for entry in jar.namelist():
                        target = os.path.join(classes_dir, entry)
                        if entry.endswith("/") or entry.startswith("META-INF/") or os.path.exists(target):
                            continue
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        with open(target, "wb") as f:
                            f.write(jar.read(entry))
            if r_out is None or "R.txt" not in entries:
                continue
            m = re.search(r'package="([^"]+)"', aar.read("AndroidManifest.xml").decode("utf-8"))
            if not m or m.group(1) in skip:
                continue
            types = classes.setdefault(m.group(1), {})
            for line in aar.read("R.txt").decode("utf-8").splitlines():
                parts = line.split(None, 3)
                if len(parts) < 4:
                    continue
                kind, rtype, field, value = parts[0], parts[1], parts[2], parts[3].strip()
                if kind == "int" and rtype != "styleable" and number(value) == 0:
                    value = new_id()
                if kind == "int[]":
                    value = "{ " + ", ".join(v if number(v) else new_id()
                                             for v in re.findall(r"0x[0-9a-fA-F]+|\d+", value)) + " }"
                types.setdefault(rtype, {})[field] = (kind, value)

for package, types in classes.items():
    folder = os.path.join(r_out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, fields in sorted(types.items()):
            f.write("    public static final class %s {\n" % rtype)
            for field, (kind, value) in sorted(fields.items()):
                f.write("        public static %s %s = %s;\n" % (kind, field, value))
            f.write("    }\n")
        f.write("}\n")
