#!/usr/bin/env python3
"""Links the app's resources with Debian's aapt, as Maven's generate-sources step.

Unpacks every AAR that Maven copied to target/aar, puts its classes on the class path
(target/classes), links src/main/res with the AARs' resources against the framework-res.apk
given as the argument, writes R for the app and for each library package (with the final ids),
and writes Robolectric's test_config.properties.
"""
import os, re, subprocess, sys, zipfile

framework = sys.argv[1]
target = 'target'
aars = os.path.join(target, 'aar')
gen = os.path.join(target, 'generated-sources', 'aapt')
classes = os.path.join(target, 'classes')
# the first -S wins on duplicates: the app, then material, appcompat, the rest
FIRST = ['material', 'appcompat', 'appcompat-resources']

libraries = []
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    folder = os.path.join(aars, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        aar.extractall(folder)
    for root, _, files in os.walk(folder):
        for jar in files:
            if jar.endswith('.jar'):
                with zipfile.ZipFile(os.path.join(root, jar)) as j:
                    j.extractall(classes)
    artifact = re.sub(r'-\d[\w.-]*$', '', name[:-4])
    libraries.append((FIRST.index(artifact) if artifact in FIRST else len(FIRST), folder))

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', 'src/main/AndroidManifest.xml', '-I', framework, '-S', 'src/main/res']
for _, folder in sorted(libraries):
    if os.path.isdir(os.path.join(folder, 'res')):
        command += ['-S', os.path.join(folder, 'res')]
command += ['-A', 'src/main/assets', '-J', gen, '--output-text-symbols', target,
            '-F', os.path.join(target, 'resources.ap_')]
os.makedirs(gen, exist_ok=True)
subprocess.run(command, check=True)


def symbols(path):
    """(type, name) -> (java type, value) of an R.txt."""
    table = {}
    with open(path) as f:
        for line in f:
            parts = line.split(' ', 3)
            if len(parts) == 4:
                table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


final = symbols(os.path.join(target, 'R.txt'))
packages = {}
for _, folder in libraries:
    r_txt = os.path.join(folder, 'R.txt')
    if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
        continue
    with open(os.path.join(folder, 'AndroidManifest.xml')) as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    types = packages.setdefault(package, {})
    for (kind, name), entry in symbols(r_txt).items():
        java, value = final.get((kind, name), entry)
        types.setdefault(kind, {})[name] = '        public static %s %s = %s;' % (java, name, value)
for package, types in packages.items():
    out = os.path.join(gen, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for kind in sorted(types):
            f.write('    public static final class %s {\n%s\n    }\n' % (kind, '\n'.join(sorted(types[kind].values()))))
        f.write('}\n')

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.abspath('src/main/AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.abspath(os.path.join(target, 'resources.ap_')))
    f.write('android_custom_package=com.syvarix.universalnewsfeed\n')
