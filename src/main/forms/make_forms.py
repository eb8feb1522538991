#!/usr/bin/env python3
"""Writes every form file (src/main/assets/GenericMidp2/zh_CN/<name>.ui) from its listing
(src/main/forms/<name>.form), byte for byte as UIPanel.createFromFile reads it.

Listing: one widget per line, '#' starts a comment; fields split like a shell line, so a
title with spaces is quoted:

    class  id  parent  x  y  w  h  [key=value ...]

  class   a widget class of UIPanel.createWidget's table (TYPES below)
  id      the widget id; '-' for none
  parent  id of an earlier Composite (the window for the root Composite); '-' for the window
  x y w h the bound (window and root Composite: screen pixels; others: 800x480 design pixels)
  keys    title=TEXT  style=FLAG|FLAG (Widget.STYLE_* names without the prefix, or NONE)
          mode=rel (SIZEMODE_RELATIVE)  scaled=1  bg=0xRRGGBB  fg=0xRRGGBB  font=SIZE
          image=NAME (background image)  color=N (colorType of a Composite)
The first line is the window (UIContainer), its id the form name; the second its root Composite.
Records get global ids in line order.

File: int count, then per widget: byte type, int parent global id (-1 for the window), the
int colorType for classes whose load reads it first (Composite.load), then Widget.load0's
fields: UTF id, int global id, UTF title, int style, int x, y, w, h, byte size mode,
boolean scaled, int background colour, int font colour, int font size, UTF background image.

Usage: python3 make_forms.py        (writes every form; prints each file written)
"""
import os
import shlex
import struct
import sys

# class: (type code, reads colorType before the common fields, is a Composite)
TYPES = {
    'UIContainer': (0, False, False),
    'Composite': (1, True, True),
    'Button': (2, False, False),
    'Label': (3, False, False),
    'ColorLabel': (4, False, False),
    'TextField': (5, False, False),
    'GridPanel': (6, False, False),
    'ListPanel': (7, False, False),
    'TabPanel': (8, False, False),
    'TextPanel': (9, False, False),
    'ScrollComposite': (10, True, True),
    'ScrollActivityComposite': (11, True, True),
    'ScrollButton': (12, False, False),
    'ProgressBar': (13, False, False),
    'ImageViewer': (14, False, False),
    'StartPanel': (15, False, False),
    'AnimatePlayer': (16, False, False),
    'FunctionWidget': (17, False, False),
    'TaskButton': (18, False, False),
    'ChatPanel': (19, False, False),
    'EquipUpgradePanel': (20, False, False),
    'TaskPanel': (21, False, False),  # a Composite whose load skips colorType; Java fills it
    'FateItemPanel': (22, False, False),
}

STYLES = {
    'NONE': 0, 'BORDER': 0x1, 'BACKGROUND': 0x2, 'NORMAL': 0x3, 'TITLE': 0x4, 'HCENTER': 0x8,
    'ANCHOR_RIGHT': 0x10, 'ANCHOR_TOP': 0x20, 'ANCHOR_BOTTOM': 0x40, 'IGNORE_EVENT': 0x80,
    'HIDE_OUTSIDE': 0x100, 'INVISIBLE': 0x200, 'GRAY': 0x400, 'SHOWGRAY': 0x800, 'FLIPX': 0x1000,
    'FORCE_DRAWTITLE': 0x2000, 'PASSWORD': 0x4000, 'TEXTFIELD_CLOSEINPUT': 0x8000,
}

KEYS = {'title', 'style', 'mode', 'scaled', 'bg', 'fg', 'font', 'image', 'color'}


def utf(s):
    # DataOutputStream.writeUTF: modified UTF-8 (no NUL, no characters beyond the BMP here)
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def parse(path):
    rows = []
    for n, line in enumerate(open(path, encoding='utf-8'), 1):
        f = shlex.split(line, comments=True)
        if not f:
            continue
        if len(f) < 7:
            raise SystemExit('%s:%d: expected class id parent x y w h' % (path, n))
        opts = dict(kv.split('=', 1) for kv in f[7:])
        bad = set(opts) - KEYS
        if f[0] not in TYPES or bad:
            raise SystemExit('%s:%d: unknown class or key %s' % (path, n, f[0] if not bad else bad))
        rows.append((n, f[0], '' if f[1] == '-' else f[1], f[2], [int(v) for v in f[3:7]], opts))
    return rows


def build(name, rows, path):
    out = struct.pack('>i', len(rows))
    gids = {}
    for gid, (n, cls, wid, parent, bound, o) in enumerate(rows):
        where = '%s:%d' % (path, n)
        if gid == 0 and (cls != 'UIContainer' or wid != name or parent != '-'):
            raise SystemExit(where + ': the first line must be the UIContainer ' + name)
        if gid == 1 and (not TYPES[cls][2] or parent != name):
            raise SystemExit(where + ': the second line must be the root Composite of the window')
        if gid > 1 and (parent not in gids or not TYPES[rows[gids[parent]][1]][2]):
            raise SystemExit(where + ': parent %s is not an earlier Composite' % parent)
        if wid in gids:
            raise SystemExit(where + ': id %s used twice' % wid)
        if wid:
            gids[wid] = gid
        code, color_type, _ = TYPES[cls]
        style = 0
        for flag in o.get('style', 'NONE').split('|'):
            style |= STYLES[flag]
        out += struct.pack('>bi', code, gids[parent] if parent != '-' else -1)
        if color_type:
            out += struct.pack('>i', int(o.get('color', '0')))
        out += utf(wid) + struct.pack('>i', gid) + utf(o.get('title', '')) + struct.pack('>i', style)
        out += struct.pack('>iiii', *bound)
        out += struct.pack('>b?', 1 if o.get('mode') == 'rel' else 0, o.get('scaled') == '1')
        out += struct.pack('>iii', int(o.get('bg', '0xBC8C5E' if gid == 0 else '0'), 16),
                           int(o.get('fg', '0xFFFFFF'), 16), int(o.get('font', '0')))
        out += utf(o.get('image', ''))
    return out


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    dest = os.path.join(here, '..', 'assets', 'GenericMidp2', 'zh_CN')
    os.makedirs(dest, exist_ok=True)
    for fn in sorted(os.listdir(here)):
        if fn.endswith('.form'):
            name = fn[:-5]
            path = os.path.join(here, fn)
            data = build(name, parse(path), fn)
            with open(os.path.join(dest, name + '.ui'), 'wb') as f:
                f.write(data)
            print('%s.ui %d bytes' % (name, len(data)))


if __name__ == '__main__':
    sys.exit(main())
