#!/usr/bin/env python3
"""Writes src/main/resources/m/0.bin, the menu map, in MapData's byte format.

One record per state id 0..37 (the handler's screens). The engine (DCFlirt) reads the flag byte:
C = shown only while the handler enables it (else link 1 is followed), R = router without a
screen (link 0 is followed), L<n> = loader n (1 game, 3 level map, 6 mode select, 7 intro).
Kinds: 0 canvas screen or router, 1 list or text, 4 centred panel. A link is (command, target):
command 1 = OK (left soft key), 5 = Back (right soft key), None = no command; target None = none.
Items: ('go', text, target), ('text', text), ('toggle', text_off, text_on).
Targets are slot indexes (SLOTS maps them to states); 252-254 are engine-only (link menu of
setting 5, the MenuController's full-game screen, quit); the engine hides the first two items
while their settings are absent. Run from the project root: python3 tools/mkmap.py
"""
import os
import struct

C, R = 0x80, 0x40
L1, L3, L6, L7 = 1, 3, 6, 7
S = 1245384  # new menu texts, string pack 0x13 (see the TEXTS list)
TEXTS = {
    'TITLE': S + 0, 'PRESS_OK': S + 1, 'SOUND_Q': S + 2, 'CONTINUE': S + 3, 'ON': S + 4,
    'OFF': S + 5, 'MAIN': S + 6, 'PLAY': S + 7, 'PROFILE': S + 8, 'EXTRAS': S + 9,
    'SETTINGS': S + 10, 'HELP': S + 11, 'ABOUT': S + 12, 'EXIT': S + 13, 'HELP_BODY': S + 14,
    'ABOUT_BODY': S + 15, 'STORY': S + 16, 'QUICK': S + 17, 'TWO_PLAYERS': S + 18,
    'CHOOSE_LEVEL': S + 19, 'EXIT_Q': S + 20, 'ONLINE': S + 21, 'ONLINE_BODY': S + 22,
    'PAUSE': S + 23, 'RESUME': S + 24, 'QUIT_LEVEL': S + 25, 'UNLOCK': S + 26,
    'UNLOCKED': S + 27, 'UNLOCKED_BODY': S + 28,
    'YES': 1245186, 'NO': 1245191,          # the labels of commands 2 and 7
    'VARIANT': 589853, 'VARIANT_A': 589854, 'VARIANT_B': 589855,
    'RANKINGS': 524348, 'COLLECTION': 524307, 'RECORDS': 524308,
    'LOCKED': 524318, 'LOCKED_BODY': 589885,
    'MORE_GAMES': 852039, 'FULL_GAME': 852038,  # LinkMenu's title, MenuController's label
}
T = TEXTS
# Assets.levelNameIdsA; for profile B the engine shows levelNameIdsB instead.
LEVELS = [589889, 589860, 589861, 589862, 655394, 589863, 589864, 589865, 655396, 589866,
          589867, 589868, 655395, 589869, 589870]
OK, BACK, NONE = 1, 5, None

# target -> state
SLOTS = {0: 37, 1: 24, 2: 2, 3: 3, 4: 4, 5: 10, 7: 9, 8: 27, 11: 24, 12: 12, 13: 13, 14: 31,
         15: 9, 16: 16, 17: 17, 18: 28, 19: 15, 20: 27, 21: 21, 22: 22, 23: 23, 25: 25, 27: 9,
         28: 33, 29: 15, 30: 30, 32: 32, 34: 34, 35: 35, 38: 0, 39: 5, 40: 6, 41: 7, 42: 8,
         43: 11, 44: 14, 45: 18, 46: 19, 47: 20, 48: 26, 49: 29}
SLOT_COUNT = 50
START = 1

# state: (kind, flags, mode, title, link0, link1, items)
MAP = {
    0: (1, 0, 2, T['SOUND_Q'], (OK, None), (NONE, None),
        [('go', T['CONTINUE'], 15), ('toggle', T['OFF'], T['ON'])]),
    1: (4, 0, 0, T['TITLE'], (OK, 38), (NONE, None), [('text', T['PRESS_OK'])]),
    2: (1, 0, 0, T['VARIANT'], (OK, None), (BACK, 7),
        [('go', T['VARIANT_A'], 27), ('go', T['VARIANT_B'], 27)]),
    3: (1, 0, 0, T['HELP'], (NONE, None), (BACK, 7), [('text', T['HELP_BODY'])]),
    4: (1, 0, 0, T['PLAY'], (OK, None), (BACK, 7),
        [('go', T['STORY'], 40), ('go', T['QUICK'], 41), ('go', T['TWO_PLAYERS'], 42)]),
    5: (1, 0, 0, T['ABOUT'], (NONE, None), (BACK, 7), [('text', T['ABOUT_BODY'])]),
    6: (0, R, 0, -1, (NONE, 47), (NONE, None), []),
    7: (0, R, 0, -1, (NONE, 35), (NONE, None), []),
    8: (0, R, 0, -1, (NONE, 29), (NONE, None), []),
    9: (1, 0, 0, T['MAIN'], (OK, None), (BACK, 44),
        [('go', T['PLAY'], 4), ('go', T['PROFILE'], 2), ('go', T['EXTRAS'], 5),
         ('go', T['SETTINGS'], 38), ('go', T['HELP'], 3), ('go', T['ABOUT'], 39),
         ('go', T['MORE_GAMES'], 252), ('go', T['FULL_GAME'], 253), ('go', T['EXIT'], 44)]),
    10: (1, 0, 0, T['EXTRAS'], (OK, None), (BACK, 7),
         [('go', T['RANKINGS'], 17), ('go', T['COLLECTION'], 16), ('go', T['RECORDS'], 46),
          ('go', T['UNLOCK'], 14)]),
    11: (0, L1, 0, -1, (NONE, None), (NONE, None), []),
    12: (1, 0, 0, T['CHOOSE_LEVEL'], (OK, None), (BACK, 7), [('go', t, 48) for t in LEVELS]),
    13: (0, 0, 0, -1, (NONE, None), (NONE, None), []),
    14: (4, 0, 0, T['EXIT_Q'], (OK, None), (BACK, 7), [('go', T['YES'], 254), ('go', T['NO'], 7)]),
    15: (0, L3, 0, -1, (NONE, None), (NONE, None), []),
    16: (0, 0, 0, -1, (NONE, None), (NONE, None), []),
    17: (0, 0, 0, -1, (NONE, None), (NONE, None), []),
    18: (0, L1, 0, -1, (NONE, None), (NONE, None), []),
    19: (0, 0, 0, -1, (NONE, None), (NONE, None), []),
    20: (0, L6, 0, -1, (NONE, None), (NONE, None), []),
    21: (0, 0, 0, -1, (NONE, None), (NONE, None), []),
    22: (0, L7, 0, -1, (NONE, None), (NONE, None), []),
    23: (4, L3, 0, T['ONLINE'], (OK, 13), (NONE, None), [('text', T['ONLINE_BODY'])]),
    24: (0, C | R, 0, -1, (NONE, 32), (NONE, 25), []),
    25: (0, C | R, 0, -1, (NONE, 12), (NONE, 49), []),
    26: (0, C | R, 0, -1, (NONE, 30), (NONE, 18), []),
    27: (1, L1, 0, T['PAUSE'], (OK, None), (BACK, 43),
         [('go', T['RESUME'], 43), ('go', T['HELP'], 34), ('go', T['COLLECTION'], 45),
          ('go', T['QUIT_LEVEL'], 11)]),
    # 28 and 32-35: title and text come from BrowserMenuScreen.setHelpText.
    28: (4, C | L1, 0, -1, (OK, 43), (NONE, 43), []),
    29: (0, C | R, 0, -1, (NONE, 29), (NONE, 7), []),
    30: (4, C, 0, T['LOCKED'], (OK, 12), (NONE, 12), [('text', T['LOCKED_BODY'])]),
    31: (4, C, 0, T['UNLOCKED'], (OK, 5), (NONE, 5), [('text', T['UNLOCKED_BODY'])]),
    32: (4, C, 0, -1, (OK, 21), (NONE, 29), []),
    33: (4, C, 0, -1, (OK, 22), (NONE, 29), []),
    34: (4, C | L1, 0, -1, (OK, 8), (NONE, 8), []),
    35: (4, C, 0, -1, (OK, 12), (NONE, 12), []),
    36: (0, C | R, 0, -1, (NONE, 7), (NONE, 7), []),
    37: (0, C | R, 0, -1, (NONE, 23), (NONE, 11), []),
}

NO_IMAGE = struct.pack('>iB', -1, 0)


def byte(v):
    return 255 if v is None else v


def record(kind, mode, title, link0, link1, items):
    out = struct.pack('>bbbbi', len(items), kind, 0, mode, title) + NO_IMAGE + bytes([1])
    for cmd, target in (link0, link1):
        out += bytes([byte(cmd), byte(target)])
    for item in items:
        if item[0] == 'go':
            out += struct.pack('>Bi', 0, item[1]) + NO_IMAGE * 3 + bytes([item[2]])
        elif item[0] == 'text':
            out += struct.pack('>Bi', 4, item[1]) + NO_IMAGE
        else:  # toggle: type 0, off and on texts, state 255 (keep the preset), no target
            out += struct.pack('>BBii', 3, 0, item[1], item[2]) + NO_IMAGE * 3 + bytes([255, 255])
    return out


def build():
    count = len(MAP)
    header = bytes([SLOT_COUNT, 0])
    header += b''.join(struct.pack('>h', SLOTS.get(t, -1)) for t in range(SLOT_COUNT))
    header += bytes([0, count, 0, 0]) + bytes(MAP[s][1] for s in range(count))
    body = [record(*(MAP[s][0:1] + MAP[s][2:])) for s in range(count)]
    pos = len(header) + 2 * count + 1
    pointers = b''
    for rec in body:
        pointers += struct.pack('>H', pos)
        pos += len(rec)
    return header + pointers + bytes([START]) + b''.join(body)


if __name__ == '__main__':
    path = os.path.join('src', 'main', 'resources', 'm', '0.bin')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    data = build()
    with open(path, 'wb') as f:
        f.write(data)
    print(path, len(data), 'bytes')
