# Renames the old Support Library classes that a library's classes.jar names to their AndroidX
# classes, as Android's build does with android.enableJetifier (refresh-layout-kernel 2.0.5 is
# built against the Support Library). Rewrites a jar that names such classes of other jars in place
# (AndroidX jars keep some android.support classes of their own); fails on a name not mapped here.
import sys, struct, zipfile, io, re
MAP = [(b'android/support/annotation/', b'androidx/annotation/'),
       (b'android/support/v4/view/ViewPager', b'androidx/viewpager/widget/ViewPager'),
       (b'android/support/v4/view/', b'androidx/core/view/'),
       (b'android/support/v4/content/', b'androidx/core/content/'),
       (b'android/support/v4/widget/NestedScrollView', b'androidx/core/widget/NestedScrollView'),
       (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView'),
       (b'android/support/design/widget/AppBarLayout', b'com/google/android/material/appbar/AppBarLayout'),
       (b'android/support/design/widget/CoordinatorLayout', b'androidx/coordinatorlayout/widget/CoordinatorLayout')]
SIZE = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}

def jetify(b):
    out = bytearray(b[:10]); n = struct.unpack('>H', b[8:10])[0]; i = 1; p = 10
    while i < n:
        tag = b[p]
        if tag == 1:
            l = struct.unpack('>H', b[p + 1:p + 3])[0]; s = b[p + 3:p + 3 + l]
            for old, new in MAP: s = s.replace(old, new)
            for r in set(re.findall(rb'android/support/[\w/$]+', s)) - own: sys.exit('jetify: no AndroidX name for ' + r.decode())
            out += bytes([1]) + struct.pack('>H', len(s)) + s; p += 3 + l
        else:
            out += b[p:p + 1 + SIZE[tag]]; p += 1 + SIZE[tag]
        i += 2 if tag in (5, 6) else 1
    return bytes(out + b[p:])

jar = sys.argv[1]; buf = io.BytesIO(); z = zipfile.ZipFile(jar)
own = {n[:-6].encode() for n in z.namelist() if n.endswith('.class')}
if not set(re.findall(rb'android/support/[\w/$]+', b' '.join(z.read(n) for n in z.namelist()))) - own: sys.exit()
with z as zin, zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED) as zout:
    for e in zin.infolist():
        d = zin.read(e)
        zout.writestr(e, jetify(d) if e.filename.endswith('.class') else d)
open(jar, 'wb').write(buf.getvalue())
