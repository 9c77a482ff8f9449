#!/usr/bin/env python3
"""Finds the first-commit sources that do not compile yet and writes them into pom.xml's excludes.

Run from the project's root: .ci/excludes.py
Compiles src/main/java (less the A.N.java pieces) with stubs/ in one javac run, drops every file
that has an error, and compiles again until what is left compiles; the dropped files become the
compiler's excludes between the markers in pom.xml. A dropped file that is not of the first
commit is printed: new code must compile.
"""
import os, re, subprocess, sys

os.chdir(subprocess.run(['git', 'rev-parse', '--show-toplevel'], capture_output=True, text=True, check=True).stdout.strip())
work = 'target/excludes'
os.makedirs(work + '/classes', exist_ok=True)
subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + work + '/cp.txt'], check=True)
cp = open(work + '/cp.txt').read().strip()
listed = subprocess.run(['git', 'ls-files', '--cached', '--others', '--exclude-standard', 'src/main/java', 'stubs'],
                        capture_output=True, text=True, check=True).stdout.split('\n')
files = {f for f in listed if f.endswith('.java') and not re.search(r'\.\d+\.java$', f) and os.path.isfile(f)}
first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True, check=True).stdout.split()[-1]
original = set(subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'],
                              capture_output=True, text=True, check=True).stdout.split('\n'))
dropped = set()
passes = 0
while True:
    with open(work + '/files.txt', 'w') as f:
        f.write('\n'.join(sorted(files - dropped)) + '\n')
    log = subprocess.run(['javac', '-J-Xmx8g', '-nowarn', '-encoding', 'UTF-8', '-proc:none', '-implicit:none',
                          '-XDshould-stop.ifError=FLOW', '-XDshould-stop.ifNoError=FLOW', '-Xmaxerrs', '10000000',
                          '-d', work + '/classes', '-cp', cp, '-sourcepath', work + '/none', '@' + work + '/files.txt'],
                         stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True).stdout
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error:', log, re.M)}
    if not dropped:
        open(work + '/errors.log', 'w').write(log)
    passes += 1
    open(f'{work}/pass-{passes}.log', 'w').write(log)
    print(f'{len(files - dropped)} files, {len(bad)} with errors', file=sys.stderr)
    if not bad:
        break
    dropped |= bad & files
    if not bad & files:
        sys.exit('errors outside the file list:\n' + log[:3000])
new = sorted(f for f in dropped if f not in original)
if new:
    print('new files that do not compile (left out until mended):\n  ' + '\n  '.join(new))
lines = ''.join(f'            <exclude>{f[len("src/main/java/"):] if f.startswith("src/main/java/") else f}</exclude>\n'
                for f in sorted(dropped))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- excludes:begin -->\n).*?(\s*<!-- excludes:end -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(files - dropped)} files compile; {len(dropped)} left out')
