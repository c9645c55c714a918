"""Copies a source tree into the compilers' source root, leaving out the files that the list names.

The list holds one path (relative to the source tree, glob patterns allowed) a line; '#' starts a
comment. The README says why each file is left out.
"""
import fnmatch, os, shutil, sys

src, listing, out = sys.argv[1:4]
patterns = [l.split('#')[0].strip() for l in open(listing)]
patterns = [p for p in patterns if p]
shutil.rmtree(out, ignore_errors=True)
for top, _, files in os.walk(src):
    for name in files:
        rel = os.path.relpath(os.path.join(top, name), src)
        if any(fnmatch.fnmatch(rel, p) for p in patterns):
            continue
        os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
        shutil.copy2(os.path.join(src, rel), os.path.join(out, rel))
