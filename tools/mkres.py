#!/usr/bin/env python3
"""Writes the placeholder binary resources under src/main/resources (not s.txt, not m/).

i/<id>.png images, g/<id>.png sprite strips + g/sprites.txt + g/1769517.dat, w/<id>.bin char
widths, r/<id>.bin data, a/<id>.wav silent sounds. Standard library only.
Run from the repository root: python3 tools/mkres.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def path(*p):
    f = os.path.join(OUT, *p)
    os.makedirs(os.path.dirname(f), exist_ok=True)
    return f


def png(name, w, h, pixels, palette):
    """pixels: rows of palette indexes; index 0 is transparent when palette[0] is None."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(r) for r in pixels)
    plte = b''.join(bytes(c or (0, 0, 0)) for c in palette)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    data += chunk(b'PLTE', plte)
    if palette[0] is None:
        data += chunk(b'tRNS', b'\0')
    data += chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path(name), 'wb').write(data)


def dark(c):
    return tuple(v * 3 // 5 for v in c)


def light(c):
    return tuple(v + (255 - v) * 2 // 5 for v in c)


def strip(name, fw, fh, frames, col, style='fill'):
    """Frames side by side. fill: flat + 1 px darker border; outline: 2 px border only;
    grow: a centred square growing per frame; shrink: a bar narrowing per frame;
    select: frame 1 has a light 2 px border (selected card)."""
    pal = [None, col, dark(col), light(col)]
    rows = [[0] * (fw * frames) for _ in range(fh)]
    for f in range(frames):
        x0 = f * fw
        for y in range(fh):
            for x in range(fw):
                edge = min(x, y, fw - 1 - x, fh - 1 - y)
                if style == 'outline':
                    v = 2 if edge < 2 else 0
                elif style == 'grow':
                    s = fw * (f + 1) // (2 * frames)
                    v = (2 if edge == fw // 2 - s else 1) if edge >= fw // 2 - s else 0
                elif style == 'shrink':
                    half = fw * (frames - f) // (2 * frames + 1)
                    v = 1 if abs(2 * x - fw + 1) <= 2 * half else 0
                elif style == 'select' and f == 1:
                    v = 3 if edge < 2 else 1
                else:
                    v = 2 if edge == 0 else 1
                rows[y][x0 + x] = v
    png(name, fw * frames, fh, rows, pal)


# Colours by role (muted).
GREY, DGREY = (128, 128, 128), (96, 96, 104)
GOLD, NODE, NODEX = (200, 170, 80), (90, 150, 90), (120, 110, 100)
WHEEL, WHEELX = (140, 100, 160), (110, 100, 120)
ALEX, SAM = (90, 120, 170), (170, 100, 120)
HUD, BAR, FILL = (70, 90, 110), (180, 180, 170), (110, 170, 110)
PU = [(180, 110, 90), (90, 150, 170), (170, 160, 80)]
PAPER, CARD = (200, 190, 160), (120, 130, 150)
FACES = [(190, 90, 90), (90, 160, 90), (90, 110, 190), (200, 170, 70),
         (160, 90, 170), (80, 170, 170), (210, 130, 60), (150, 150, 150)]

# id: (frame w, frame h, frames, colour, anchorX, anchorY, frameMs, style)
S = {
    1769506: (8, 8, 1, GOLD, 4, 4), 1769507: (8, 8, 1, GREY, 4, 4),
    1769508: (20, 20, 1, WHEELX, 10, 10), 1769509: (16, 16, 1, GREY, 8, 8),
    1769510: (12, 12, 2, DGREY, 6, 6, 200, 'shrink'),
    1769511: (32, 40, 1, (200, 120, 90), 16, 40), 1769512: (20, 20, 1, NODEX, 10, 10),
    1769513: (20, 20, 1, NODE, 10, 10), 1769514: (20, 20, 1, WHEEL, 10, 10),
    1769515: (32, 40, 1, (170, 140, 110), 16, 40), 1769517: (240, 320, 1, (110, 150, 100)),
    1769518: (8, 12, 1, (230, 200, 120), 4, 6), 1769519: (8, 12, 1, (230, 200, 120), 4, 6),
    1769520: (8, 8, 1, GREY), 1769521: (16, 16, 1, GREY, 8, 8), 1769534: (16, 16, 1, GREY, 8, 8),
    1769547: (26, 26, 1, (240, 220, 120), 13, 13, 100, 'outline'),
    1769548: (10, 10, 1, (120, 190, 220), 5, 5), 1769549: (10, 10, 1, (120, 190, 220), 5, 5),
    1769550: (16, 16, 1, WHEEL, 8, 8), 1769551: (16, 16, 1, WHEEL, 8, 8),
    1769552: (16, 16, 1, WHEEL, 8, 8),
    1769553: (7, 10, 12, (60, 60, 70)),
    1769554: (64, 6, 1, BAR), 1769555: (64, 20, 1, HUD, 0, 0, 100, 'outline'),
    1769556: (60, 6, 1, FILL, -2, 0), 1769557: (64, 20, 1, (200, 205, 210)),
    1769558: (64, 6, 1, HUD, 0, 0, 100, 'outline'),
    1769559: (24, 24, 1, light(PU[1]), 12, 12), 1769560: (24, 24, 1, light(PU[0]), 12, 12),
    1769561: (24, 24, 1, light(PU[2]), 12, 12),
    1769562: (20, 20, 1, PU[2], 10, 10), 1769563: (20, 20, 1, PU[1], 10, 10),
    1769564: (20, 20, 1, PU[0], 10, 10),
    1769565: (20, 20, 1, GREY, 10, 10), 1769566: (20, 20, 1, GREY, 10, 10),
    1769567: (20, 20, 1, GREY, 10, 10),
    1769568: (40, 40, 1, (150, 120, 160), 20, 20), 1769569: (9, 12, 11, (60, 60, 70), 0, 6),
    1769570: (48, 14, 1, (160, 110, 90), 24, 0), 1769571: (56, 18, 1, (120, 90, 80), 28, 2),
    1769572: (16, 16, 4, (230, 190, 60), 8, 8, 100, 'grow'), 1769573: (16, 16, 1, GREY, 8, 8),
    1769574: (16, 16, 1, GREY, 8, 8), 1769575: (16, 16, 4, (230, 160, 80), 8, 8, 100, 'grow'),
    1769576: (24, 24, 1, dark(PAPER)), 1769577: (8, 16, 1, dark(PAPER)),
    1835008: (96, 16, 1, dark(PAPER), 0, 16), 1835009: (120, 24, 1, dark(PAPER), 120, 0),
    1835010: (6, 12, 1, (190, 120, 120), 3, 0),
    1835020: (24, 24, 2, CARD, 12, 12, 100, 'select'), 1835021: (24, 24, 2, light(CARD), 12, 12, 100, 'shrink'),
    1835022: (12, 12, 1, (240, 240, 240), 6, 6), 1835024: (48, 40, 1, (90, 110, 140)),
    1835025: (48, 12, 1, (60, 70, 90), 0, 12), 1835026: (48, 8, 1, (100, 120, 150)),
    1835027: (28, 28, 1, (240, 220, 120), 14, 14, 100, 'outline'),
    1835032: (40, 20, 1, (150, 110, 140)),
    1835033: (16, 16, 1, PU[2], 8, 8), 1835034: (16, 16, 1, PU[1], 8, 8),
    1835035: (16, 16, 1, PU[0], 8, 8),
    1835036: (12, 12, 2, (230, 230, 230), 6, 6, 100, 'shrink'),
    1835037: (12, 12, 1, (200, 60, 60), 6, 6),
    1835041: (16, 16, 1, GOLD, 8, 8), 1835042: (24, 24, 1, (150, 140, 130), 12, 12),
    1835043: (30, 30, 1, (240, 220, 120), 15, 15, 100, 'outline'),
    1835044: (10, 8, 1, (230, 200, 120), 5, 24), 1835047: (10, 8, 1, (230, 200, 120), 5, -16),
    1835045: (8, 10, 1, (230, 200, 120), 24, 5), 1835046: (8, 10, 1, (230, 200, 120), -16, 5),
    1835048: (10, 10, 1, (180, 120, 70), 5, 5), 1835049: (10, 10, 1, (190, 190, 200), 5, 5),
    1835050: (10, 10, 1, (230, 190, 60), 5, 5),
    1835051: (40, 60, 1, ALEX, 40, 60), 1835052: (40, 60, 1, SAM, 0, 60),
    1835053: (48, 32, 1, (240, 220, 120), 24, 0), 1835054: (40, 12, 1, ALEX, 20, 6),
    1835055: (40, 12, 1, SAM, 20, 6),
}
for i in range(1769522, 1769534):
    S[i] = (16, 16, 1, ALEX, 8, 8)
for i in range(1769535, 1769547):
    S[i] = (16, 16, 1, SAM, 8, 8)
for k in range(8):
    S[1835011 + k] = (24, 24, 2, FACES[k], 12, 12, 100, 'select')
for i, c in zip(range(1835028, 1835032), FACES[:4]):
    S[i] = (28, 28, 1, c, 14, 14, 100, 'outline')


def sprites():
    lines = []
    for sid in sorted(S):
        v = S[sid] + (0, 0, 100, 'fill')[len(S[sid]) - 4:]
        fw, fh, frames, col, ax, ay, ms, style = v
        strip('g/%d.png' % sid, fw, fh, frames, col, style)
        if (frames, ax, ay, ms) != (1, 0, 0, 100):
            lines.append('%d %d %d %d %d' % (sid, frames, ax, ay, ms))
    open(path('g/sprites.txt'), 'w').write('\n'.join(lines) + '\n')
    return len(S), len(lines)


def level_map():
    """1769517.dat: count, then (node, x, y, 0, 0) shorts. Nodes 51-65 are levels 0-14, 16-50 the
    path dots between them, 15 the goal, 0-14 decoration, 67 the background at the origin."""
    order = [51, 16, 17, 18, 52, 19, 20, 21, 53, 22, 23, 54, 24, 25, 26, 27, 55, 28, 29, 30, 31,
             56, 32, 33, 34, 35, 57, 36, 58, 37, 38, 59, 60, 39, 40, 41, 61, 42, 43, 62, 44, 45,
             63, 46, 47, 64, 48, 49, 50, 65]
    rows, left, right, top, gap = 5, 20, 220, 300, 56
    pts = []
    # Snake: rows from the bottom up, alternating direction, joined by vertical steps.
    for r in range(rows):
        y = top - r * gap
        xs = (left, right) if r % 2 == 0 else (right, left)
        pts.append((xs[0], y))
        pts.append((xs[1], y))
    segs = list(zip(pts, pts[1:]))
    total = sum(math.hypot(b[0] - a[0], b[1] - a[1]) for a, b in segs)
    pos = {}
    for n, node in enumerate(order):
        d = total * n / (len(order) - 1)
        for a, b in segs:
            L = math.hypot(b[0] - a[0], b[1] - a[1])
            if d <= L + 1e-6:
                pos[node] = (round(a[0] + (b[0] - a[0]) * d / L), round(a[1] + (b[1] - a[1]) * d / L))
                break
            d -= L
    pos[15] = (pos[65][0], pos[65][1] - 32)
    for k in range(15):
        pos[k] = (60 + k % 4 * 40, top - gap // 2 - k // 4 * gap)
    pos[66] = pos[15]
    pos[67] = (0, 0)
    data = struct.pack('>h', 68)
    for node in range(68):
        data += struct.pack('>hhhhh', node, pos[node][0], pos[node][1], 0, 0)
    open(path('g/1769517.dat'), 'wb').write(data)


def main():
    for iid, (w, h, col) in {655360: (96, 8, (255, 255, 255)), 786432: (96, 8, (255, 255, 255)),
                             524288: (96, 8, (255, 255, 255)), 1769473: (7, 9, (230, 200, 120)),
                             1769474: (7, 9, (230, 200, 120))}.items():
        strip('i/%d.png' % iid, w, h, 1, col)
    n, lines = sprites()
    level_map()
    for wid in (589824, 720896, 851968):
        open(path('w/%d.bin' % wid), 'wb').write(bytes([6] * 96))
    # Quarter-wave tables, 64 shorts each: sin, cos, then an unused noise table.
    tab = [round(1024 * math.sin(i * math.pi / 128)) for i in range(64)]
    tab += [round(1024 * math.cos(i * math.pi / 128)) for i in range(64)]
    tab += [(i * 37) % 1024 for i in range(64)]
    open(path('r/1179648.bin'), 'wb').write(struct.pack('>192h', *tab))
    # Link records (the link menu's slots): count, then per record title text, icon image, info
    # text, info icon (ints).
    open(path('r/1769475.bin'), 'wb').write(struct.pack('>b12i', 3, 1114118, -1, 1114139, -1,
                                                        1114121, -1, 1114122, -1, 1114123, -1, 1114124, -1))
    # Silent 0.1 s PCM: 8 kHz, 8 bit, mono.
    pcm = b'\x80' * 800
    wav = b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt ' + \
        struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(pcm)) + pcm
    for aid in (65536, 262144, 917504, 983040, 983041, 1048576, 1114112, 1114113):
        open(path('a/%d.wav' % aid), 'wb').write(wav)
    print('%d sprites, %d sprites.txt lines' % (n, lines))


if __name__ == '__main__':
    main()
