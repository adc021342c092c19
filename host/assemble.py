#!/usr/bin/env python3
"""Writes <eclipse>/configuration/config.ini listing every bundle found in <eclipse>/plugins, and copies
the FESA installation (stubs/fesa/home) to <eclipse>/fesa, keeping the scripts executable."""
import os, re, shutil, sys, zipfile

home, fesa_home = sys.argv[1], sys.argv[2]
shutil.rmtree(os.path.join(home, "fesa"), ignore_errors=True)
shutil.copytree(fesa_home, os.path.join(home, "fesa"))
plugins = os.path.join(home, "plugins")
START = {"org.apache.felix.scr": "@2\\:start", "org.eclipse.equinox.common": "@2\\:start",
         "org.eclipse.equinox.event": "@2\\:start", "org.eclipse.core.runtime": "@4\\:start"}
framework, bundles = None, []
for name in sorted(os.listdir(plugins)):
    if not name.endswith(".jar"):
        continue
    with zipfile.ZipFile(os.path.join(plugins, name)) as jar:
        try:
            manifest = jar.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
        except KeyError:
            continue
    found = re.search(r"^Bundle-SymbolicName:\s*([^;\s]+)", manifest.replace("\r\n ", "").replace("\n ", ""), re.M)
    if not found:
        continue
    bsn = found.group(1)
    if bsn == "org.eclipse.osgi":
        framework = name
    elif bsn != "org.eclipse.equinox.launcher":
        bundles.append("reference\\:file\\:" + name + START.get(bsn, ""))
os.makedirs(os.path.join(home, "configuration"), exist_ok=True)
with open(os.path.join(home, "configuration", "config.ini"), "w") as ini:
    ini.write("osgi.framework=file\\:plugins/%s\n" % framework)
    ini.write("osgi.bundles=%s\n" % ",".join(bundles))
    ini.write("osgi.bundles.defaultStartLevel=4\n")
    ini.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
    ini.write("eclipse.product=org.eclipse.platform.ide\n")
    ini.write("osgi.configuration.cascaded=false\n")
