#!/usr/bin/env python3
"""Android part of the build, run before Maven (see README).

Resolves the Android libraries' graph from their POMs (highest version wins, .aar or .jar;
Gradle-made POMs name AARs without a type, so plain Maven resolution can't), fetches what is
missing through Maven, rewrites android.support to androidx with jetifier, merges every
classes.jar into target/android/libs.jar (a system dependency of the pom), merges the
libraries' manifests into the app's, and runs Debian's aapt to make R.java and the resource
APK that Robolectric reads (through test_config.properties).
"""
import glob, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "target", "android")
REPO = os.path.expanduser("~/.m2/repository")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.talbefen.moveon_android"
PLACEHOLDERS = {"applicationId": PACKAGE, "onesignal_app_id": "3c1d7b52-6a0e-4c5f-9d2b-8f1e2a4b6c70",
                "onesignal_google_project_number": "REMOTE"}
LIBRARIES = """androidx.appcompat:appcompat:1.2.0 com.google.android.material:material:1.2.1
androidx.recyclerview:recyclerview:1.1.0 androidx.cardview:cardview:1.0.0
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0 androidx.browser:browser:1.0.0
androidx.localbroadcastmanager:localbroadcastmanager:1.0.0 androidx.multidex:multidex:2.0.1
androidx.legacy:legacy-support-v4:1.0.0 androidx.exifinterface:exifinterface:1.3.2
com.google.code.gson:gson:2.8.6 com.github.bumptech.glide:glide:4.12.0 com.orhanobut:logger:2.2.0
de.hdodenhof:circleimageview:3.1.0 com.facebook.fresco:fresco:2.5.0
com.facebook.android:facebook-android-sdk:5.15.3 com.onesignal:OneSignal:3.16.1
com.github.rey5137:material:1.2.5 com.daimajia.slider:library:1.1.5
com.google.android.gms:play-services-maps:17.0.0 com.google.android.gms:play-services-location:17.0.0
com.google.android.gms:play-services-auth:17.0.0 com.google.android.gms:play-services-tasks:17.2.0
com.google.firebase:firebase-crashlytics:18.4.3 com.google.firebase:firebase-dynamic-links:18.0.0
com.google.android.gms:play-services-ads-identifier:17.0.0 androidx.test:monitor:1.8.0""".split()
EXCLUDED = re.compile(r"^(com\.android\.support:|com\.google\.firebase:firebase-messaging|com\.google\.firebase:firebase-iid)")
JETIFIER = ["com.android.tools.build.jetifier:jetifier-processor:1.0.0-beta10"]


def path(gav, ext):
    g, a, v = gav.split(":")
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.{ext}")


def maven_fetch(items):
    """Fetches artifacts (group:artifact:version:type) into the local repository. A POM keeps one
    version of each group:artifact, so each Maven run takes one of them and the rest go to the next."""
    batch = list({tuple(i.split(":")[:2]): i for i in reversed(items)}.values())
    rest = [i for i in items if i not in batch]
    deps = "".join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                   f"<type>{t}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
                   "</exclusion></exclusions></dependency>" for g, a, v, t in (i.split(":") for i in batch))
    os.makedirs(OUT, exist_ok=True)
    pom = os.path.join(OUT, "fetch-pom.xml")
    with open(pom, "w") as f:
        f.write("<project><modelVersion>4.0.0</modelVersion><groupId>fetch</groupId><artifactId>fetch</artifactId>"
                f"<version>1</version><dependencies>{deps}</dependencies></project>")
    subprocess.run(["mvn", "-q", "-B", "-f", pom, "dependency:resolve"], check=True)
    if rest:
        maven_fetch(rest)


def version_key(v):
    return [(0, int(p), "") if p.isdigit() else (1, 0, p) for p in re.split(r"[.\-]", v)]


class Pom:
    def __init__(self, gav):
        self.props, self.managed = {}, {}
        root = ET.parse(path(gav, "pom")).getroot()
        for e in root.iter():
            e.tag = e.tag.split("}")[-1]
        parent = root.find("parent")
        if parent is not None:
            p = Pom(":".join(parent.findtext(k).strip() for k in ("groupId", "artifactId", "version")))
            self.props, self.managed = dict(p.props), dict(p.managed)
        g, a, v = gav.split(":")
        self.props.update({"project.version": v, "project.groupId": g, "version": v, "pom.version": v})
        for e in root.find("properties") if root.find("properties") is not None else []:
            self.props[e.tag] = (e.text or "").strip()
        self.packaging = self.value(root.findtext("packaging") or "jar")
        for d in root.findall("dependencyManagement/dependencies/dependency"):
            self.managed[self.value(d.findtext("groupId")) + ":" + self.value(d.findtext("artifactId"))] = \
                self.value(d.findtext("version") or "")
        self.deps = []
        for d in root.findall("dependencies/dependency"):
            ga = self.value(d.findtext("groupId")) + ":" + self.value(d.findtext("artifactId"))
            if d.findtext("scope") in ("test", "provided", "system") or d.findtext("optional") == "true":
                continue
            self.deps.append((ga, self.value(d.findtext("version") or self.managed.get(ga, ""))))

    def value(self, text):
        return re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), text.strip())


def resolve(roots):
    """Highest version wins; a range with no plain version asked for elsewhere takes its lower bound."""
    chosen, poms, asked = {}, {}, {}
    todo = list(roots)
    while todo:
        todo = [g for g in todo if version_key(g.split(":")[2]) > version_key(chosen.get(g.rsplit(":", 1)[0], "0"))]
        missing = {g for g in todo if not os.path.exists(path(g, "pom"))}
        if missing:
            maven_fetch(sorted(g + ":pom" for g in missing))
        nxt = []
        for gav in todo:
            g, a, v = gav.split(":")
            if (g + ":" + a) in chosen and version_key(chosen[g + ":" + a]) >= version_key(v):
                continue
            chosen[g + ":" + a] = v
            poms[gav] = pom = Pom(gav)
            for ga, dv in pom.deps:
                if EXCLUDED.match(ga + ":"):
                    continue
                if dv[:1] in "[(":
                    asked.setdefault(ga, []).append(dv)
                    continue
                nxt.append(f"{ga}:{dv}")
        for ga, ranges in list(asked.items()):
            if ga not in chosen and not any(n.startswith(ga + ":") for n in nxt):
                nxt.append(f"{ga}:{max((r.strip('[]() ').split(',')[0].strip() for r in ranges), key=version_key)}")
            del asked[ga]
        todo = nxt
    return [(f"{ga}:{v}", poms[f"{ga}:{v}"].packaging) for ga, v in sorted(chosen.items())]


def jetify(files):
    """Rewrites android.support references to androidx (jetifier), keeping the outputs between runs."""
    outs = {f: os.path.join(OUT, "jetified", os.path.basename(f)) for f in files}
    todo = [f for f in files if not os.path.exists(outs[f])]
    if todo:
        jars = [path(g, p if p != "bundle" else "jar") for g, p in resolve(JETIFIER) if p != "pom"]
        missing = [g + ":" + (p if p != "bundle" else "jar") for g, p in resolve(JETIFIER) if p != "pom"
                   and not os.path.exists(path(g, p if p != "bundle" else "jar"))]
        if missing:
            maven_fetch(missing)
        os.makedirs(os.path.join(OUT, "jetified"), exist_ok=True)
        subprocess.run(["java", "-cp", os.pathsep.join(jars), os.path.join(ROOT, "build", "Jetify.java")]
                       + [x for f in todo for x in (f, outs[f])], check=True)
    return [outs[f] for f in files]


def main():
    libs = [(g, "jar" if p == "bundle" else p) for g, p in resolve(LIBRARIES) if p != "pom"]
    missing = [f"{g}:{t}" for g, t in libs if not os.path.exists(path(g, t))]
    if missing:
        maven_fetch(missing)
    files = jetify([path(g, t) for g, t in libs])
    manifest = ET.parse(os.path.join(ROOT, "src", "main", "AndroidManifest.xml"))
    app = manifest.getroot().find("application")
    android_name = "{http://schemas.android.com/apk/res/android}name"
    names = {(e.tag, e.get(android_name)): e for e in manifest.getroot().iter()}
    res_dirs, packages = [], []
    with zipfile.ZipFile(os.path.join(OUT, "libs.jar.tmp"), "w") as merged:
        seen = set()

        def add(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if n not in seen and not n.endswith("/") and not re.match(r"META-INF/.*\.(SF|RSA|DSA)$", n):
                        seen.add(n)
                        merged.writestr(n, z.read(n))

        for f in files:
            if not f.endswith(".aar"):
                add(f)
                continue
            unpacked = os.path.join(OUT, "aar", os.path.basename(f)[:-4])
            if not os.path.exists(unpacked):
                zipfile.ZipFile(f).extractall(unpacked)
            for jar in glob.glob(os.path.join(unpacked, "classes.jar")) + sorted(glob.glob(unpacked + "/libs/*.jar")):
                add(jar)
            has_res = bool(glob.glob(unpacked + "/res/*"))
            if has_res:
                res_dirs.append(os.path.join(unpacked, "res"))
            text = open(os.path.join(unpacked, "AndroidManifest.xml")).read()
            text = re.sub(r"\$\{(\w+)\}", lambda m: PLACEHOLDERS[m.group(1)], text)
            lib = ET.fromstring(text)
            if has_res:
                packages.append(lib.get("package"))
            for e in list(lib) + list(lib.find("application") if lib.find("application") is not None else []):
                key = (e.tag, e.get(android_name))
                if key in names:  # one component declared by several libraries: its meta-data joined
                    names[key].extend(m for m in e if ("meta-data", m.get(android_name)) not in
                                      {(c.tag, c.get(android_name)) for c in names[key]})
                elif e.tag in ("uses-permission", "permission"):
                    manifest.getroot().insert(0, e)
                    names[key] = e
                elif e.tag in ("activity", "service", "receiver", "provider", "meta-data"):
                    app.append(e)
                    names[key] = e
    os.replace(os.path.join(OUT, "libs.jar.tmp"), os.path.join(OUT, "libs.jar"))
    ET.register_namespace("android", "http://schemas.android.com/apk/res/android")
    ET.register_namespace("tools", "http://schemas.android.com/tools")
    manifest.write(os.path.join(OUT, "AndroidManifest.xml"), encoding="utf-8", xml_declaration=True)
    gen = os.path.join(ROOT, "target", "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    assets = os.path.join(ROOT, "src", "main", "assets")
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", os.path.join(OUT, "AndroidManifest.xml"), "-I", FRAMEWORK, "-J", gen,
                    "-F", os.path.join(OUT, "resources.ap_"), "-S", os.path.join(ROOT, "src", "main", "res")]
                   + [x for d in res_dirs for x in ("-S", d)]
                   + (["-A", assets] if os.path.isdir(assets) else [])
                   + ["--extra-packages", ":".join(p for p in packages if p != PACKAGE)], check=True)
    for f in glob.glob(gen + "/**/Manifest.java", recursive=True):
        os.remove(f)  # permission names only; the app's own Manifest.java stays as it is
    config = os.path.join(OUT, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={OUT}/resources.ap_\nandroid_merged_manifest={OUT}/AndroidManifest.xml\n"
                f"android_custom_package={PACKAGE}\n")


if __name__ == "__main__":
    main()
