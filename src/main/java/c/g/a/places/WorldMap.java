/*
 * Draws an interactive, zoomable world map window each frame from one palette-indexed source
 * image. It has a title bar, a bottom control panel, an optional icon list panel and a search box,
 * with place labels, icons and the player's position drawn over the map. The constructor fills a
 * MapLabels store with groups, labels and searchable icon names. draw() then reads the client's
 * mouse fields, updates drag, resize, zoom and toggle state, and renders everything in a fixed
 * order. Map coordinates become image pixels by x' = imageWidth - 3x and y' = 3y, so centerOn and
 * the icon, label and player placement all share that formula. Several handlers consume a click by
 * zeroing client.mouseButton, so a handler that runs earlier in a frame takes precedence over a
 * later one.
 */
package c.g.a.places;

import client.GameClient;
import client.graphics.image.ImageBuffer;
import client.graphics.image.PixelArray;
import render.mesh.Canvas;
import render.mesh.WidgetManager;
import util.TextBuilder;

import java.util.Map;

/**
 * Holds all window, view and interaction state as public mutable fields. draw() recomputes the
 * layout from this state on every call, and state such as centerX, dragging and tooltipVisible
 * carries over from one frame to the next.
 */
public class WorldMap {
    /**
     * Allows dragging the map; cleared when the close button is clicked.
     */
    public boolean active;

    /**
     * Source of screen size, mouse state, the player's position and the shared canvas. Its
     * mouseButton field is written back to 0 when a handler consumes a click.
     */
    public final GameClient client;

    /**
     * Pending zoom steps. draw() adds zoomDelta * 0.1 to zoom and then resets it to 0, so a value
     * of 2 set between frames raises zoom by 0.2 before the clamp to 0.5..1.5.
     */
    public int zoomDelta;

    /**
     * Left edge, in source image pixels, of the rectangle copied into viewBuffer. draw() derives
     * it each frame from centerX, viewWidth and zoom, and shifts it 70 further left while the icon
     * list is open.
     */
    public int offsetX;

    /**
     * Top edge, in source image pixels, of the copied rectangle. It is derived from centerY the
     * same way as offsetX, but with no shift for the list.
     */
    public int offsetY;

    /**
     * Number of source pixels sampled per row: viewWidth / zoom, truncated. At zoom 0.5 with
     * viewWidth 450 it is 900, so twice as much map is squeezed into the same screen width.
     */
    public int visibleWidth;

    /**
     * Rows sampled from the source: viewHeight / zoom, truncated. For viewHeight 260 it ranges
     * from 173 at zoom 1.5 to 520 at zoom 0.5.
     */
    public int visibleHeight;

    /**
     * Mouse x from the previous frame of a map drag. It is updated every frame, so each frame's dx
     * is only the movement since the last frame; it is zeroed when the drag ends.
     */
    public int dragStartX;

    public int dragStartY;

    /**
     * Outer window size, including the 12-pixel title bar above the map; the bottom control panel
     * is drawn below top + height. It starts at 450 by 272 and changes only through the corner
     * resize handle, which never sets it below that.
     */
    public int width, height;

    /**
     * Screen size of the map area. The constructor makes it 450 by 260, which is 12 less in height
     * than the window. Resizing changes it by the same amount as width and height.
     */
    public int viewWidth, viewHeight;

    /**
     * Source-pixel x shown at the middle of the view. When both centerX and centerY hold -1, the
     * next draw() centers the view on the player.
     */
    public int centerX = -1;

    public int centerY = -1;

    /**
     * Screen position of the window. Each draw() recomputes it so the window stays centered
     * horizontally and sits 15 pixels above the vertical center as its size changes.
     */
    public int left, top;

    /**
     * Screen pixels per source pixel, clamped to 0.5..1.5 in draw(). The starting value is just
     * below 1 but above the 0.99 cutoff that hides font-0 labels.
     */
    public float zoom = 0.9999999f;

    /**
     * viewBuffer is a scratch image refilled each frame with the visible rectangle of mapImage.
     * mapImage is the loaded map sprite, whose pixels are indices into its colors palette.
     */
    public final ImageBuffer viewBuffer, mapImage;

    /**
     * Owns the search text field and the scroll list used by the icon panel. draw() feeds it mouse
     * input only while the list is open, and draws it last, above the other layers.
     */
    public final WidgetManager widgets;

    /**
     * Widget ids returned by the constructor's addField and addList calls; draw() uses them to
     * reposition, read and reset those widgets.
     */
    public final int searchId, listId;

    /**
     * Toggled by clicks on the bottom panel. searchOpen also decides whether the search field has
     * focus and whether its text is kept.
     */
    public boolean searchOpen = false, listOpen = false;

    public MapLabels labels;

    /**
     * Switched by the three toggles in the side panel; each flag gates one overlay pass in draw().
     */
    public boolean showLabels = true, showTooltips = true, showPosition = true;

    /**
     * Set once an icon is found under the cursor and kept until clearHover() runs. While it is
     * set, later icons in the same frame or in later frames cannot replace the hovered icon.
     */
    public boolean tooltipVisible = false;

    /**
     * Icon sprite id picked in the side panel. Every map icon with that id gets the blinking
     * circles, and -1 means none is picked.
     */
    public int highlightIconId = -1;

    /**
     * Blink clock for the highlight. Circles show while highlightTimer % 30 is 16 to 29; once the
     * value is at or below 0, the highlight is cleared and the timer is reset to 200.
     */
    public int highlightTimer = 200;

    /**
     * Icon whose tooltip is shown, or null when no tooltip is active.
     */
    public MapLabels.MapIcon hoveredIcon = null;

    /**
     * Screen center of the hovered icon. draw() tests whether the cursor is still within 7.5
     * pixels of it; the value is -1 when cleared.
     */
    public int tooltipX = -1, tooltipY = -1;

    /**
     * dragging is true while the mouse button stays held after a press inside the map.
     * draggingPanel is true while the corner resize handle is held, and it blocks map dragging.
     */
    public boolean dragging = false, draggingPanel = false;

    /**
     * Cursor position captured when the tooltip started. The tooltip box is anchored here rather
     * than following the mouse, and tooltipMouseX is moved left when the box would cross the
     * view's right edge.
     */
    public int tooltipMouseX = -1, tooltipMouseY = -1;

    /**
     * Builds the fixed layout and fills the label store. It reads client.screenWidth,
     * client.screenHeight and client.canvas, and uses the canvas to load the map sprite and create
     * the widget manager.
     */
    public WorldMap(GameClient client) {
        this.client = client;
        this.width = 450;
        this.height = 272;
        this.viewWidth = 450;
        this.viewHeight = 260;
        // Centers the 450-wide window horizontally: for a 512-wide screen, left is (512 - 450) / 2
        // = 31. draw() repeats this calculation after any resize.
        this.left = (client.screenWidth - width) / 2;
        this.top = (client.screenHeight - height) / 2 - 15;
        this.viewBuffer = new ImageBuffer();
        // Sized to the starting view. At the starting zoom, 450 / 0.9999999 truncates to 450 and
        // 260 / 0.9999999 truncates to 260, so the first frame reuses this array without
        // reallocating it.
        this.viewBuffer.array = new PixelArray(null, new int[viewWidth * viewHeight], viewWidth, viewHeight);
        this.mapImage = client.canvas.loadSprite("worldmap", 0);
        this.widgets = new WidgetManager(client.canvas, 5);
        // The positions given here for the field and the list are overwritten by setBounds in
        // draw() whenever the search or the list is open.
        this.searchId = this.widgets.addField(left + 4, top + 45, 165, 20, 1, 17, false, true);
        this.listId = this.widgets.addList(left + 5, top + 39, 165, 227, 70, 3, true);
        this.labels = new MapLabels();
        // The store is built first, and finish() is called only after every group, label and icon
        // below has been added.
        this.labels.build();
        // All nine region groups below share this colour value, with 5 as their fourth argument.
        int color = 0xFF9040;
        // In label text, % separates lines, and leading spaces pad the shorter lines. draw() also
        // treats any % in a label as making it 12 pixels taller when testing whether it is
        // visible.
        labels.addGroup("Kingdom of%  Asgarnia", 282, 516, 5, color);
        labels.addGroup("Kharidian%   Desert", 67, 760, 5, color);
        labels.addGroup("Kingdom of%   Misthalin", 120, 585, 5, color);
        labels.addGroup("Crandor", 418, 627, 5, color);
        labels.addGroup("Kingdom of%  Kandarin", 604, 497, 5, color);
        labels.addGroup("Entrana", 411, 546, 5, color);
        labels.addGroup("Karamja", 379, 704, 5, color);
        labels.addGroup("Felldip%  Hills", 628, 854, 5, color);
        labels.addGroup("Wilderness", 185, 235, 5, color);
        // addLabel takes text, map x, map y and a font number. Only font-0 labels are hidden when
        // zoom drops below 0.99, so the entries using 2 and 4 stay on screen at every zoom.
        labels.addLabel("Gnome Ball%     Field", 730, 451, 0);
        labels.addLabel("Swamp", 728, 440, 0);
        labels.addLabel("Grand Tree", 703, 449, 0);
        labels.addLabel("Tree Gnome% Stronghold", 705, 486, 2);
        labels.addLabel("  Agility%Training%  Area", 674, 505, 0);
        // Some entries use y values of roughly 2900 to 3600 rather than under 1000. They are
        // placed with the same y * 3 rule on the same source image, and every icon name below that
        // says Underground falls in that range.
        labels.addLabel("Brimstail", 734, 3333, 0);
        labels.addLabel("Edgeville", 210, 461, 4);
        labels.addLabel("Rats%& Bones", 201, 3284, 0);
        labels.addLabel("Hobgoblins", 200, 3309, 0);
        labels.addLabel("Giants", 207, 3332, 0);
        labels.addLabel("Thugs", 198, 3255, 0);
        labels.addLabel("Chaos%druids", 211, 3257, 0);
        labels.addLabel("Skeletons", 213, 3235, 0);
        labels.addLabel("Red spiders", 198, 3240, 0);
        labels.addLabel("Black demons", 231, 3232, 0);
        labels.addLabel("Chronozon", 231, 3248, 0);
        labels.addLabel("Earth warriors", 207, 3213, 0);
        labels.addLabel("Barbarian%   Village", 239, 513, 2);
        labels.addLabel("Monastery", 256, 475, 0);
        labels.addLabel("Black Knights'%    Fortress", 266, 434, 0);
        labels.addLabel("    Ice%Mountain", 285, 470, 2);
        labels.addLabel("Dwarven%   Mine", 277, 502, 0);
        labels.addLabel("Boot", 311, 3348, 0);
        labels.addLabel("   Beware of%the scorpions", 245, 3362, 0);
        labels.addLabel("Access to%   Falador", 240, 3378, 0);
        labels.addLabel("Mining% Guild", 265, 3406, 0);
        labels.addLabel("Falador", 302, 557, 4);
        labels.addLabel("Park", 293, 539, 0);
        labels.addLabel("Mining Guild", 268, 573, 0);
        labels.addLabel("White Knights'%      Castle", 307, 577, 0);
        labels.addLabel("Crafting%  Guild", 352, 608, 0);
        labels.addLabel("Melzar's%  Maze", 343, 634, 0);
        labels.addLabel("Melzar's%  Maze", 344, 3469, 0);
        labels.addLabel("Rimmington", 322, 658, 0);
        labels.addLabel(" Port%Sarim", 252, 653, 2);
        labels.addLabel("Muggers", 279, 3541, 0);
        labels.addLabel("Pirates", 276, 3526, 0);
        labels.addLabel("Hobgoblins", 292, 3523, 0);
        labels.addLabel("Ice warriors%  & giants", 308, 3519, 0);
        labels.addLabel("Draynor% Village", 193, 630, 2);
        labels.addLabel("Market", 230, 634, 0);
        labels.addLabel("Jail", 199, 644, 0);
        labels.addLabel("Wizards' Tower", 215, 704, 0);
        labels.addLabel("Wizards' Tower", 223, 3515, 0);
        labels.addLabel("Lumbridge%  Swamp", 140, 690, 0);
        labels.addLabel("Market", 106, 3549, 0);
        labels.addLabel("Throne room", 131, 3548, 0);
        labels.addLabel("Otherworldly%     beings", 167, 3550, 0);
        labels.addLabel("Draynor Manor", 214, 563, 2);
        labels.addLabel("Draynor Manor%     basement", 200, 3375, 0);
        labels.addLabel("Goblin%Village", 323, 457, 0);
        labels.addLabel("Chaos%Temple", 328, 430, 0);
        labels.addLabel("Lumbridge%   Castle%    cellar", 130, 3482, 0);
        labels.addLabel("Lumbridge", 113, 661, 4);
        labels.addLabel("Toll%Gate", 83, 651, 0);
        labels.addLabel("Al Kharid", 76, 709, 4);
        labels.addLabel("Bedabin%   Camp", 164, 801, 0);
        labels.addLabel("Desert Mining%     Camp", 78, 810, 0);
        labels.addLabel("Exam Centre", 21, 571, 0);
        labels.addLabel("Digsite", 20, 516, 0);
        labels.addLabel("Champions'%     Guild", 135, 567, 0);
        labels.addLabel("VTAM Corporation", 109, 3376, 0);
        labels.addLabel("Palace", 130, 470, 0);
        labels.addLabel("Varrock", 133, 498, 4);
        labels.addLabel("Lumber Yard", 61, 444, 0);
        labels.addLabel("Cooks'% Guild", 180, 492, 0);
        labels.addLabel("Rats", 114, 3303, 0);
        labels.addLabel("Red Spiders", 148, 3304, 0);
        labels.addLabel("Tutorial Island", 208, 742, 2);
        labels.addLabel("Skeletons", 419, 3534, 0);
        labels.addLabel("Red Spiders", 404, 3527, 0);
        labels.addLabel("Lesser demons", 409, 3541, 0);
        labels.addLabel("Lesser demons", 405, 3503, 0);
        labels.addLabel("Elvarg", 418, 3484, 0);
        labels.addLabel("Skeletons", 413, 3472, 0);
        labels.addLabel("Brimhaven", 468, 691, 2);
        labels.addLabel("Jogres", 418, 3580, 0);
        labels.addLabel("Tai Bwo Wannai", 446, 770, 0);
        labels.addLabel("Ship Yard", 404, 748, 0);
        labels.addLabel("Cairn Isle", 469, 835, 0);
        labels.addLabel("Shilo Village", 412, 837, 4);
        labels.addLabel("Kharazi Jungle", 405, 888, 0);
        labels.addLabel(" Fishing%Platform", 485, 619, 0);
        labels.addLabel("Zombies", 414, 3383, 0);
        labels.addLabel("Greater demons", 413, 3392, 0);
        labels.addLabel("Dramen tree", 412, 3405, 0);
        labels.addLabel("Dark Wizards'%     Tower", 351, 574, 0);
        labels.addLabel("Taverley", 366, 489, 2);
        labels.addLabel("Druids'%Circle", 357, 472, 0);
        labels.addLabel("Heroes'% Guild", 366, 448, 0);
        labels.addLabel("Cauldron of%   Thunder", 360, 3334, 0);
        labels.addLabel("Chaos%druids", 339, 3314, 0);
        labels.addLabel("Lesser demons", 347, 3362, 0);
        labels.addLabel("Animated%    axes", 322, 3369, 0);
        labels.addLabel("  Chaos%dwarves", 353, 3374, 0);
        labels.addLabel("Poisonous%scorpions", 330, 3382, 0);
        labels.addLabel("Black Knights'%      Base", 340, 3431, 0);
        labels.addLabel("   Blue%dragons", 360, 3354, 0);
        labels.addLabel("  Black%demons", 388, 3368, 0);
        labels.addLabel(" Poison%spiders", 390, 3355, 0);
        labels.addLabel("Black dragons", 408, 3338, 0);
        labels.addLabel("Fire obelisk", 423, 3334, 0);
        labels.addLabel("Hellhounds", 390, 3322, 0);
        labels.addLabel("Mountain%dwarves", 400, 3301, 0);
        labels.addLabel("Ice Queen's%      Lair", 385, 3269, 0);
        labels.addLabel("White Wolf% Mountain", 401, 458, 2);
        labels.addLabel("Catherby", 428, 507, 2);
        labels.addLabel("Beehives", 469, 490, 0);
        labels.addLabel("Flax", 485, 491, 0);
        labels.addLabel("Camelot%  Castle", 457, 448, 2);
        labels.addLabel("  Keep%Le Faye", 456, 520, 0);
        labels.addLabel("Sinclair Mansion", 496, 416, 0);
        labels.addLabel("Seers'%Village", 522, 461, 2);
        labels.addLabel("McGrubor's%     Wood", 552, 465, 0);
        labels.addLabel("  Coal%Trucks", 590, 453, 0);
        labels.addLabel("Hemenster", 576, 495, 0);
        labels.addLabel("Scorcerer's Tower", 508, 506, 0);
        labels.addLabel("Legends'%  Guild", 498, 541, 0);
        labels.addLabel("Barbarian%  Outpost", 470, 553, 0);
        labels.addLabel("Agility Training%       Area", 485, 575, 0);
        labels.addLabel("Hobgoblins", 522, 3436, 0);
        labels.addLabel("Ardougne%     Zoo", 574, 618, 0);
        labels.addLabel("     East%Ardougne", 578, 605, 4);
        labels.addLabel("Zombies & rocks", 547, 3437, 0);
        labels.addLabel("Ardougne% Sewers", 553, 3444, 0);
        labels.addLabel("Ogres", 614, 3400, 0);
        labels.addLabel("Fishing% Guild", 586, 518, 0);
        labels.addLabel("Here be%goblins", 591, 3341, 0);
        labels.addLabel("Pit scorpions", 513, 3391, 0);
        labels.addLabel("Shadow%warriors", 498, 3378, 0);
        labels.addLabel("Baxtorian%    Falls", 652, 481, 0);
        labels.addLabel("Combat%Training%  Camp", 646, 550, 0);
        labels.addLabel("Underground%      Pass", 702, 587, 0);
        labels.addLabel("    West%Ardougne", 633, 595, 4);
        labels.addLabel("Battlefield", 653, 654, 0);
        labels.addLabel("Observatory", 713, 704, 0);
        labels.addLabel("Necromancer", 559, 650, 0);
        labels.addLabel("Clocktower", 581, 639, 0);
        labels.addLabel("Dungeon%    rats", 585, 3476, 0);
        labels.addLabel("Spiders", 606, 3468, 0);
        labels.addLabel("Ogres", 610, 3487, 0);
        labels.addLabel("Thiefs", 617, 3500, 0);
        labels.addLabel(" Fight%Arena", 602, 709, 0);
        labels.addLabel("Trawler", 529, 702, 0);
        labels.addLabel("  Port%Khazard", 546, 684, 2);
        labels.addLabel("Tree Gnome%      Village", 634, 702, 2);
        labels.addLabel("Wizards'%  Guild", 603, 3591, 0);
        labels.addLabel("Wizards'%  Guild", 596, 768, 0);
        labels.addLabel("Salarin the%  Twisted", 575, 3550, 0);
        labels.addLabel("Yanille", 632, 759, 4);
        labels.addLabel("Gu'Tanoth", 652, 788, 0);
        labels.addLabel("Darkwizards", 313, 415, 0);
        labels.addLabel("Thugs", 171, 402, 0);
        labels.addLabel("Rats", 82, 419, 0);
        labels.addLabel(" Chaos%Temple", 110, 374, 0);
        labels.addLabel("Graveyard", 176, 321, 2);
        labels.addLabel("Castle", 256, 357, 2);
        labels.addLabel("Bandit%Camp", 262, 315, 2);
        labels.addLabel("Skeletons", 254, 307, 0);
        labels.addLabel("Ruins", 314, 302, 2);
        labels.addLabel("Frozen Waste%     Plateau", 312, 138, 2);
        labels.addLabel("Agility Training%        Area", 289, 120, 2);
        labels.addLabel(" Agility%course%spikes", 294, 2941, 0);
        labels.addLabel("Pirates'%Hideout", 259, 117, 2);
        labels.addLabel("Giants", 269, 2969, 0);
        labels.addLabel("  Chaos%dwarves", 272, 2977, 0);
        labels.addLabel("Shadow% spiders", 280, 2964, 0);
        labels.addLabel("  Fire%giants", 264, 2952, 0);
        labels.addLabel("Mage Arena", 228, 134, 2);
        labels.addLabel("Mage Arena%     bank", 442, 3386, 2);
        labels.addLabel("Deserted%   Keep", 175, 119, 2);
        labels.addLabel("Axes", 160, 109, 0);
        labels.addLabel("Scorpion%     Pit", 123, 116, 0);
        labels.addLabel("  Poison% spiders", 278, 3021, 0);
        labels.addLabel("Greater demons", 253, 3010, 0);
        labels.addLabel("Black dragons", 272, 2998, 0);
        labels.addLabel("Lava Maze", 237, 189, 2);
        labels.addLabel("Ruins", 159, 260, 0);
        labels.addLabel("Red Dragon%       Isle", 138, 210, 2);
        labels.addLabel("Demonic%  Ruins", 76, 165, 0);
        labels.addLabel("Bone Yard", 118, 270, 0);
        labels.addLabel("Hobgoblins", 225, 260, 0);
        // addIcon records names with coordinates in labels.groups, the map that the search box
        // scans by case-insensitive substring. Clicking a search result centers the view on the
        // stored x and y.
        TextBuilder.addIcon(282, 516, labels.groups, "Kingdom of Asgarnia");
        TextBuilder.addIcon(217, 452, labels.groups, "Edgeville");
        TextBuilder.addIcon(100, 655, labels.groups, "Lumbridge");
        TextBuilder.addIcon(120, 500, labels.groups, "Varrock");
        TextBuilder.addIcon(215, 3300, labels.groups, "Edgeville underground");
        TextBuilder.addIcon(279, 493, labels.groups, "Dwarven Mine");
        TextBuilder.addIcon(290, 469, labels.groups, "Ice Mountain");
        TextBuilder.addIcon(276, 439, labels.groups, "Black Knights' Fortress");
        TextBuilder.addIcon(255, 465, labels.groups, "Monastery");
        TextBuilder.addIcon(230, 505, labels.groups, "Barbarian Village");
        TextBuilder.addIcon(311, 3348, labels.groups, "Boot");
        TextBuilder.addIcon(265, 3406, labels.groups, "Mining Guild:Underground");
        TextBuilder.addIcon(323, 457, labels.groups, "Goblin Village");
        TextBuilder.addIcon(328, 430, labels.groups, "Chaos Temple");
        TextBuilder.addIcon(302, 557, labels.groups, "Falador");
        TextBuilder.addIcon(293, 539, labels.groups, "Park");
        TextBuilder.addIcon(268, 573, labels.groups, "Mining Guild:Falador");
        TextBuilder.addIcon(307, 577, labels.groups, "White Knights' Castle");
        TextBuilder.addIcon(352, 608, labels.groups, "Crafting Guild");
        TextBuilder.addIcon(343, 634, labels.groups, "Melzar's Maze");
        TextBuilder.addIcon(344, 3469, labels.groups, "Melzar's Maze:Underground");
        TextBuilder.addIcon(322, 658, labels.groups, "Rimmington");
        TextBuilder.addIcon(252, 653, labels.groups, "Port Sarim");
        TextBuilder.addIcon(193, 630, labels.groups, "Draynor Village");
        TextBuilder.addIcon(215, 704, labels.groups, "Wizards' Tower");
        TextBuilder.addIcon(223, 3515, labels.groups, "Wizards' Tower:Underground");
        TextBuilder.addIcon(140, 690, labels.groups, "Lumbridge Swamp");
        TextBuilder.addIcon(126, 3528, labels.groups, "Zanaris");
        TextBuilder.addIcon(72, 688, labels.groups, "Al Kharid");
        TextBuilder.addIcon(65, 753, labels.groups, "Kharidian Desert");
        TextBuilder.addIcon(20, 516, labels.groups, "Digsite");
        TextBuilder.addIcon(125, 583, labels.groups, "Kingdom of Misthalin");
        TextBuilder.addIcon(109, 3376, labels.groups, "VTAM Corporation");
        TextBuilder.addIcon(211, 740, labels.groups, "Tutorial Island");
        TextBuilder.addIcon(379, 704, labels.groups, "Karamja");
        TextBuilder.addIcon(418, 627, labels.groups, "Crandor");
        TextBuilder.addIcon(468, 691, labels.groups, "Brimhaven");
        TextBuilder.addIcon(446, 770, labels.groups, "Tai Bwo Wannai");
        TextBuilder.addIcon(412, 837, labels.groups, "Shilo Village");
        TextBuilder.addIcon(411, 546, labels.groups, "Entrana");
        TextBuilder.addIcon(351, 574, labels.groups, "Dark Wizards Tower");
        TextBuilder.addIcon(405, 888, labels.groups, "Kharazi Jungle");
        TextBuilder.addIcon(366, 489, labels.groups, "Taverley");
        TextBuilder.addIcon(401, 458, labels.groups, "White Wolf Mountain");
        TextBuilder.addIcon(426, 495, labels.groups, "Catherby");
        TextBuilder.addIcon(457, 448, labels.groups, "Camelot Castle");
        TextBuilder.addIcon(456, 520, labels.groups, "Keep Le Faye");
        TextBuilder.addIcon(496, 416, labels.groups, "Sinclair Mansion");
        TextBuilder.addIcon(522, 461, labels.groups, "Seers' Village");
        TextBuilder.addIcon(552, 465, labels.groups, "McGrubor's Wood");
        TextBuilder.addIcon(590, 453, labels.groups, "Coal Trucks");
        TextBuilder.addIcon(576, 495, labels.groups, "Hemenster");
        TextBuilder.addIcon(498, 541, labels.groups, "Legends Guild");
        TextBuilder.addIcon(515, 3370, labels.groups, "Legends Guild Underground");
        TextBuilder.addIcon(470, 553, labels.groups, "Barbarian Outpost");
        TextBuilder.addIcon(574, 618, labels.groups, "East Ardougne");
        TextBuilder.addIcon(553, 3444, labels.groups, "Ardougne Sewers");
        TextBuilder.addIcon(604, 496, labels.groups, "Kingdom of Kandarin");
        TextBuilder.addIcon(586, 518, labels.groups, "Fishing Guild");
        TextBuilder.addIcon(652, 481, labels.groups, "Baxtorian Falls");
        TextBuilder.addIcon(646, 550, labels.groups, "Combat Training Camp");
        TextBuilder.addIcon(702, 587, labels.groups, "Underground Pass Entrance");
        TextBuilder.addIcon(633, 595, labels.groups, "West Ardougne");
        TextBuilder.addIcon(713, 704, labels.groups, "Observatory");
        TextBuilder.addIcon(559, 650, labels.groups, "Necromancer");
        TextBuilder.addIcon(581, 639, labels.groups, "Clocktower");
        TextBuilder.addIcon(602, 709, labels.groups, "Fight Arena");
        TextBuilder.addIcon(546, 684, labels.groups, "Port Khazard");
        TextBuilder.addIcon(635, 698, labels.groups, "Tree Gnome Village");
        TextBuilder.addIcon(628, 854, labels.groups, "Felldip Hills");
        TextBuilder.addIcon(596, 768, labels.groups, "Wizards' Guild");
        TextBuilder.addIcon(575, 3550, labels.groups, "Salarin the Twisted");
        TextBuilder.addIcon(632, 759, labels.groups, "Yanille");
        TextBuilder.addIcon(652, 788, labels.groups, "Gu'Tanoth");
        TextBuilder.addIcon(244, 340, labels.groups, "Castle");
        TextBuilder.addIcon(262, 315, labels.groups, "Bandit Camp");
        TextBuilder.addIcon(312, 138, labels.groups, "Frozen Waste Plateau");
        TextBuilder.addIcon(228, 134, labels.groups, "Mage Arena");
        TextBuilder.addIcon(442, 3386, labels.groups, "Mage Arena bank");
        TextBuilder.addIcon(175, 119, labels.groups, "Deserted Keep");
        TextBuilder.addIcon(54, 119, labels.groups, "Gorgons Lair");
        TextBuilder.addIcon(185, 235, labels.groups, "Wilderness");
        TextBuilder.addIcon(237, 189, labels.groups, "Lava Maze");
        labels.finish();
    }

    /**
     * Draws one row of the side panel and runs callback when the row is clicked. The hover test
     * includes all four edges. The click is consumed by zeroing client.mouseButton, so no later
     * handler in the same frame sees it. Sprite 25 is drawn when enabled is true and sprite 26
     * when it is false.
     */
    public final void drawToggle(Canvas canvas, int x, int y, int width, int height, String label, boolean enabled, Callback callback) {
        if (client.mouseX >= x && client.mouseY >= y && client.mouseX <= x + width && client.mouseY <= y + height) {
            canvas.fillRect(x, y, width, height, 0x5F574D, 255);
            if (client.mouseButton == 1) {
                callback.run();
                this.client.mouseButton = 0;
            }
        }
        ImageBuffer sprite = client.canvas.getSprite(!enabled ? 26 : 25);
        // The 10-pixel sprite is centered vertically: for a 20-high row, y + 20 / 2 - 5 puts its
        // top at y + 5.
        canvas.drawSprite(sprite, x + 5, y + height / 2 - 5, 10, 10, 0, 0, false, 0, 1);
        canvas.drawString(label, x + 20, y + height / 2 + 3, 0xFF9040, 0);
    }

    /**
     * Draws the 140-wide icon list over the left edge of the map, reaching viewHeight down from
     * the title bar, with three toggles below the visible entries. The listId widget supplies only
     * the scroll position: its rows are set blank here, and the entries are painted directly from
     * labels.entries.
     */
    public final void drawSidePanel(Canvas canvas) {
        int w = 140;
        int h = viewHeight;
        int offY = 24;
        int startY = top + 31;
        canvas.fillBox(left, top + 12, w, h, 0x303030);
        canvas.drawVLine(left + w, top + 12, 0, h);
        canvas.drawString("Map icons", TextBuilder.centerX(canvas, 0, "Map icons", 2, w / 2, left), top + offY, 0xffffff, 1);
        canvas.drawHLine(left, top + offY + 5, w, 0);
        // Entries whose index lies in scrollY..scrollY + 10 are drawn, which gives 11 rows of 16
        // pixels; with scrollY 0 these are entries 0 to 10.
        int scrollY = widgets.scrollPosition[listId];
        int scrollY2 = scrollY + 10;
        int size = labels.entries.size();
        // The loop starts at -1 so that setListEntry fills list slots 0 to size, one more slot
        // than there are entries. Index -1 itself is drawn only if the scroll position is
        // negative.
        for (int i = -1; i < size; i++) {
            widgets.setListEntry(listId, i + 1, "", 0, null, null);
            if (i >= scrollY && i <= scrollY2) {
                MapLabels.MapEntry entry = labels.entries.get(i);
                // An id of -1 marks a heading row: it is centered in font 1 with no icon, rather
                // than listed with an icon.
                if (entry.id == -1) {
                    String s = entry.text;
                    canvas.drawString(s, left + w / 2 - canvas.stringWidth(0, s) / 2 - 11, startY + 11, 0xffffff, 1);
                } else {
                    // The hover area stops 12 pixels short of the panel's right edge. A click sets
                    // the icon id to highlight and restarts the blink timer at 200; the click is
                    // not consumed.
                    if (client.mouseX >= left && client.mouseX <= left + w - 12) {
                        if (client.mouseY >= startY && client.mouseY <= startY + 15) {
                            canvas.fillRect(left, startY, w, 15, 0x5F574D, 255);
                            if (client.mouseButton == 1) {
                                this.highlightIconId = entry.id;
                                this.highlightTimer = 200;
                            }
                        }
                    }
                    ImageBuffer sprite = canvas.loadSprite("mapicons", entry.id);
                    canvas.drawSprite(sprite, left + 5, startY, 15, 15, 0, 0, false, 0, 1);
                    canvas.drawString(entry.text, left + 22, startY + 11, 0xffffff, 0);
                }
                // startY advances only for rows that are drawn, so the toggles that follow sit
                // directly under the last visible entry.
                startY += 16;
            }
        }
        canvas.drawHLine(left, startY + 2, w, 0);
        int j = startY + 3;
        // The three toggles stack in 21-pixel steps, at j, j + 21 and j + 42.
        drawToggle(canvas, left + 1, j, w - 2, 20, "My position", this.showPosition, new Callback() {
            @Override
            public void run() {
                showPosition = !showPosition;
            }
        });
        drawToggle(canvas, left + 1, j + 1 + 20, w - 2, 20, "Map labels", this.showLabels, new Callback() {
            @Override
            public void run() {
                showLabels = !showLabels;
            }
        });
        drawToggle(canvas, left + 1, j + 2 + 20 + 20, w - 2, 20, "Icon tooltips", this.showTooltips, new Callback() {
            @Override
            public void run() {
                showTooltips = !showTooltips;
            }
        });
    }

    /**
     * Buttons with {@code repeat} set fire while the mouse is held down,
     * others fire once per click.
     */
    public final void drawButton(Canvas canvas, int x, int y, int width, int height, String label, int font, boolean repeat, boolean selected, Callback callback) {
        // Colours start as the idle pair and switch to the hover pair only when the bounds test
        // passes. A selected button keeps the hover background and text colour even when the mouse
        // is elsewhere.
        int bgColor = 0;
        int textColor = 0xFFFFFF;
        if (client.mouseX >= x && client.mouseY >= y && client.mouseX <= x + width && client.mouseY <= y + height) {
            bgColor = 0x303030;
            textColor = 0xFF8000;
            // Repeat buttons test mouseDown, the held state, and leave it unchanged, so they fire
            // again the next frame. One-shot buttons test mouseButton and zero it, so the same
            // click cannot also trigger a handler that runs later.
            if (repeat && client.mouseDown == 1) {
                callback.run();
            } else {
                if (!repeat && client.mouseButton == 1) {
                    callback.run();
                    this.client.mouseButton = 0;
                }
            }
        }
        canvas.fillRect(x, y, width, height, selected ? 0x303030 : bgColor, 255);
        canvas.drawRect(x - 1, width + 2, y, height + 1, 0x404040);
        // The label is centered through TextBuilder.centerX around width / 2 from x, and its
        // baseline sits 5 pixels below the button's vertical middle.
        canvas.drawString(label, TextBuilder.centerX(canvas, font, label, 2, width / 2, x), y + (height / 2) + 5, selected ? 0xFF8000 : textColor, font);
    }

    /**
     * Runs one frame of the map window, and the order of steps matters. Resize and layout come
     * first, so every later step uses this frame's left and top. The map pixels are copied before
     * icons, labels, the player marker and the tooltip are drawn over them. The side panel, search
     * results and widgets come last, so they cover the map.
     */
    public void draw() {
        // The resize handle is the 12 by 10 box at the window's top-left corner, where the X is
        // drawn. Pressing inside it starts a resize. Once draggingPanel is set this first test
        // fails, so each later frame takes the else branch until the button is released.
        if (!draggingPanel && client.mouseX >= left && client.mouseY >= top + 1 && client.mouseX <= left + 12 && client.mouseY <= top + 1 + 10) {
            if (client.mouseDown == 1) {
                draggingPanel = true;
            }
        } else {
            if (draggingPanel) {
                // Moving the mouse left of left grows the window by that distance: with left 100,
                // width 450 and mouse x 90, offX is -10 and width becomes 460. Because left is
                // re-centered next, the window grows on both sides. A width outside 450..canvas
                // width, or a height outside 272..canvas height - 40, is ignored, which keeps the
                // view size in step with the window size.
                int offX = client.mouseX - left;
                int newWidth = width - offX;
                if (newWidth >= 450 && newWidth <= client.canvas.width) {
                    this.viewWidth -= offX;
                    this.width = newWidth;
                }
                int offY = client.mouseY - top;
                int newHeight = height - offY;
                if (newHeight >= 272 && newHeight <= client.canvas.height - 40) {
                    this.viewHeight -= offY;
                    this.height = newHeight;
                }
                if (client.mouseDown == 0) {
                    draggingPanel = false;
                }
            }
        }

        // Recomputed every frame from the current size, so a resize made earlier in this frame
        // already moves the window.
        left = (client.screenWidth - width) / 2;
        top = (client.screenHeight - height) / 2 - 15;

        // While search is open, its field sits below the bottom panel and has focus. While it is
        // closed, focus is dropped and the typed text erased, so reopening starts empty.
        if (this.searchOpen) {
            this.widgets.setBounds(this.searchId, this.left + 50, this.top + height + 15, 165, 16);
            this.widgets.activeId = this.searchId;
        } else {
            this.widgets.activeId = -1;
            this.widgets.texts[this.searchId] = "";
        }
        if (this.listOpen) {
            this.widgets.setBounds(this.listId, this.left + 5, this.top + 29, 135, 180);
        }

        Canvas canvas = this.client.canvas;
        // On the first frame both centers still hold -1, so the view is centered on the player's
        // map position, which is base plus offset.
        if (centerX == -1 && centerY == -1) {
            centerOn(client.playerBaseX + client.playerOffsetX, client.playerBaseY + client.playerOffsetY);

            this.offsetX = (int) (centerX - viewWidth / zoom / 2F);
            this.offsetY = (int) (centerY - viewHeight / zoom / 2F);
        }

        boolean canDrag = false;
        int mouseX = this.client.mouseX;
        int mouseY = this.client.mouseY;
        int clicked = this.client.mouseButton;
        int mouseDown = this.client.mouseDown;
        // Dragging is allowed only while the window is active and the mouse is inside the map area
        // below the title bar. With the list open, the 140-pixel panel on the left is excluded.
        if (mouseX > left) {
            if (mouseY > top + 12 && mouseX < this.width + left && mouseY < top + height && active) {
                canDrag = true;
            }
        }
        if (this.listOpen) {
            canDrag = false;
            if (mouseX > left + 140) {
                if (mouseY > top + 12 && mouseX < this.width + left && mouseY < top + height && active) {
                    canDrag = true;
                }
            }
        }

        if (canDrag && !draggingPanel) {
            // A press starts a drag at the current mouse point, and a release while canDrag holds
            // ends it.
            if (mouseDown == 1 && !dragging) {
                dragStartX = mouseX;
                dragStartY = mouseY;
                dragging = true;
            } else if (dragging && mouseDown == 0) {
                dragStartX = 0;
                dragStartY = 0;
                dragging = false;
            }
            if (dragging) {
                // dx is the previous point minus the current one, so moving the mouse right by 10
                // lowers centerX by 10 and the map content follows the cursor. At zoom 1 it
                // follows pixel for pixel.
                int dx = dragStartX - mouseX;
                int dy = dragStartY - mouseY;
                dragStartX = mouseX;
                dragStartY = mouseY;

                centerX += dx;
                centerY += dy;

                offsetX = (int) (centerX - viewWidth / zoom / 2f);
                offsetY = (int) (centerY - viewHeight / zoom / 2f);

                // These four checks pull the center back so the copied rectangle stays on the
                // image. If offsetX would be below 0, centerX becomes half the sampled width,
                // which makes offsetX 0. The right and bottom checks do the same against the
                // image's width and height.
                if (offsetX < 0) {
                    centerX = (int) (viewWidth / zoom / 2f);
                }

                if (offsetY < 0) {
                    centerY = (int) (viewHeight / zoom / 2f);
                }

                if (offsetX + visibleWidth >= mapImage.array.width) {
                    centerX = (int) (mapImage.array.width - viewWidth / zoom / 2f);
                }

                if (offsetY + visibleHeight >= mapImage.array.height) {
                    centerY = (int) (mapImage.array.height - viewHeight / zoom / 2f);
                }
            }
        }

        // Applies the pending zoom steps once per frame, then clamps: zoom 1.45 with zoomDelta 1
        // becomes 1.55, which is clamped to 1.5.
        zoom += zoomDelta * 0.1f;
        zoomDelta = 0;

        if (zoom < 0.5) {
            zoom = 0.5f;
        }
        if (zoom > 1.5) {
            zoom = 1.5f;
        }
        // With the list open, the sampled rectangle moves 70 source pixels left, half the panel's
        // 140-pixel width. At zoom 1 the map center then lines up with the middle of the uncovered
        // area, 225 + 70 = 295 pixels from left.
        this.offsetX = (int) (centerX - viewWidth / zoom / 2F) - (listOpen ? 70 : 0);
        this.offsetY = (int) (centerY - viewHeight / zoom / 2F);
        this.visibleWidth = (int) (viewWidth / zoom);
        this.visibleHeight = (int) (viewHeight / zoom);

        int color = 0xFFFFFF;
        // The title bar is 12 pixels high across the full width, which is why the map area, the
        // clips and the screen positions below start at top + 12.
        canvas.fillBox(left, top, width, 12, 0xC0);
        canvas.drawString("World map", left + 2 + 15, top + 10, color, 1);

        int closeColor = 0xFFFFFF;
        // The close hit area runs from left + 362 to the right end of the title bar. The offset is
        // fixed, so a wider window gives a wider hit area. The test uses this frame's copy of
        // mouseButton and does not consume the click.
        int closeOffset = 362;
        if (mouseX > left + closeOffset) {
            if (top <= mouseY && mouseX < width + left && mouseY < top + 12) {
                closeColor = 0xff0000;
                if (clicked == 1) {
                    this.active = false;
                }
            }
        }
        canvas.drawStringAligned(left + width - 2, "Close window", top + 10, closeColor, 1);
        canvas.drawVLine(left + 12, top, 0, 12);
        canvas.drawString("X", left + 3, top + 9, 0xFFFFFF, 0);
        // Prepare to draw map
        ImageBuffer image = viewBuffer;
        PixelArray array = image.array;
        // The buffer is reallocated only when zoom or a resize has changed the sampled size. It is
        // sized visibleWidth by visibleHeight rather than the on-screen size, because drawImage
        // scales it to viewWidth by viewHeight.
        if (array.width != visibleWidth || array.height != visibleHeight) {
            image.width = visibleWidth;
            array.width = visibleWidth;
            image.height = visibleHeight;
            array.height = visibleHeight;
            array.colors = new int[visibleWidth * visibleHeight];
        }
        // Draw map
        int k = 0;
        // Copies the sampled rectangle row by row into viewBuffer. Each source pixel is a byte
        // index into the image's colors palette, masked with 0xFF so it reads as 0..255. Positions
        // whose linear index src.width * y + x falls outside the indices array are skipped.
        for (int y = offsetY; y < offsetY + visibleHeight; y++) {
            for (int x = offsetX; x < offsetX + visibleWidth; x++) {
                PixelArray src = this.mapImage.array;
                if (src.indices.length > src.width * y + x) {
                    if (src.width * y + x >= 0) {
                        int color1 = src.colors[src.indices[src.width * y + x] & 0xFF];
                        if (k < viewBuffer.array.colors.length) {
                            viewBuffer.array.colors[k++] = color1;
                        }
                    }
                }
            }
        }
        // The copy, visibleWidth by visibleHeight in size, is stretched to the view size here, so
        // zoom 1.5 enlarges the map and zoom 0.5 shrinks it.
        canvas.drawImage(viewBuffer, left, top + 12, viewWidth, viewHeight, 0, 0, 0, 255, false, 1, 1, true);
        canvas.drawRect(left - 1, width + 2, top - 1, height + 2, 0);
        // PANEL
        int w = width, h = 30;
        /** Y starting position */
        int panelY = top + height;
        /** X starting position */
        int panelX = left;
        // Bottom panel
        canvas.fillRect(panelX, panelY, w, h, 0x191919, 255);
        canvas.drawRect(panelX - 1, w + 2, panelY, h + 1, 0);

        // Panel controls are 24 pixels high (h - 6) and start 3 pixels below the panel's top,
        // which centers them in its 30 pixels.
        int y = panelY + 3;
        int x = panelX;
        // Icon list toggle
        drawButton(canvas, x + 5, y, 35, h - 6, "^", 4, false, listOpen, new RunToggleTask(this));
        // Search field
        x = panelX + 47;

        boolean wasOpen = this.searchOpen;
        int searchColor = 0x000000;
        if (wasOpen) {
            searchColor = 0x303030;
        }
        // Clicking the search area toggles searchOpen. The click is used up by setting mouseButton to
        // 0, so later handlers in the same frame do not see it. wasOpen keeps this frame's look
        // unchanged until the next frame.
        if (client.mouseX >= x && client.mouseY >= y && client.mouseX <= x + 212 && client.mouseY <= y + h - 6) {
            if (client.mouseButton == 1) {
                searchOpen = !wasOpen;
                this.client.mouseButton = 0;
            }
            searchColor = 0x303030;
        }
        canvas.fillRect(x, y, 212, h - 6, searchColor, 255);
        canvas.drawRect(x - 1, 214, y, h - 6 + 1, 0x404040);
        // The Search placeholder is drawn only when the box was closed at the start of this frame.
        if (!wasOpen) {
            int color1 = 0x9F9F9F;
            TextBuilder.drawText(y, 12, 5, canvas, "Search", TextBuilder.centerX(canvas, 0, "Search", 2, 212 / 2, x), color1, 0);
        }

        // Buttons
        int offset = 35;
        int offset2 = 5;
        // Buttons are laid out right to left from the panel's right edge. Reset sits at w - 35,
        // plus is 37 pixels before it and minus 37 before that. My position is as wide as its text
        // plus 6 and ends 5 pixels before minus.
        int resetX = panelX + w - 35;
        int plusX = resetX - 37;
        int minusX = plusX - 37;
        int positionX = minusX - canvas.stringWidth(1, "My position") - 6 - offset2;
        drawButton(canvas, positionX, y, canvas.stringWidth(1, "My position") + 6, h - 6, "My position", 1, false, false, new PositionUpdateTask(this));
        // The zoom buttons are created with repeat set, so they fire every frame while the mouse
        // is held, not once per click.
        drawButton(canvas, minusX, y, offset - 5, h - 6, "-", 4, true, false, new ZoomOutTask(this));
        drawButton(canvas, plusX, y, offset - 5, h - 6, "+", 4, true, false, new ZoomInTask(this));
        drawButton(canvas, resetX, y, offset - 5, h - 6, "=", 4, false, false, new ZoomResetTask(this));
        // draw icons
        canvas.setClip(left, left + viewWidth, top + viewHeight + 12, top + 12);
        // Each icon goes through the same mapping as centerOn (mirrored x, tripled y), then the
        // offset and zoom: screenX = (imageWidth - 3x - offsetX) * zoom. Icons whose point lies
        // more than about 5 pixels outside the view are skipped, and the clip set above trims the
        // rest.
        for (MapLabels.MapIcon icon : labels.icons) {
            int iconX = icon.x;
            int iconY = icon.y;
            int screenX = (int) (((mapImage.array.width - (iconX * 3) - offsetX)) * zoom);
            int screenY = (int) (((iconY * 3) - offsetY) * zoom);
            boolean draw = false;
            if (left + screenX - 5 <= left + viewWidth) {
                if (screenX + 5 + left >= left) {
                    if (top + screenY + 5 >= top) {
                        if (top + screenY <= top + viewHeight + 5) {
                            draw = true;
                        }
                    }
                }
            }
            if (!draw)
                continue;
            // Converts from view-relative to screen coordinates; the 12 is the title bar height.
            screenX += left;
            screenY += top + 12;
            // The 15 by 15 sprite is centered on the point. The 7.5 offset truncates, so a point
            // at 200 draws the sprite from 192.
            float spriteX = screenX - (15f / 2f);
            float spriteY = screenY - (15f / 2f);
            ImageBuffer sprite = canvas.loadSprite("mapicons", icon.iconId);
            canvas.drawSprite(sprite, (int) spriteX, (int) spriteY, 15, 15, 0, 0, false, 0, 1);
            // Every icon that shares the highlighted sprite id blinks at the same time.
            if (highlightIconId != -1 && icon.iconId == highlightIconId) {
                if (highlightTimer % 30 > 15) {
                    canvas.drawCircle(screenX - 1, screenY - 1, 15, 0xFFFF00, 128);
                    canvas.drawCircle(screenX - 1, screenY - 1, 7, 0xFFFFFF, 255);
                }
                if (highlightTimer <= 0) {
                    highlightTimer = 200;
                    highlightIconId = -1;
                }
            }
            // Only the first icon found within 7 pixels of the cursor is taken. tooltipVisible
            // then blocks every later icon until clearHover() runs.
            if (this.showTooltips && !this.tooltipVisible) {
                if (mouseX >= screenX - 7 && mouseX <= screenX + 7) {
                    if (mouseY >= screenY - 7 && mouseY <= screenY + 7) {
                        this.tooltipVisible = true;
                        this.hoveredIcon = icon;
                        this.tooltipX = screenX;
                        this.tooltipY = screenY;
                        this.tooltipMouseX = mouseX;
                        this.tooltipMouseY = mouseY;
                    }
                }
            }

        }
        canvas.resetClip();

        // Labels use the same mapping as icons. Below zoom 0.99 only font-0 labels are skipped, so
        // labels with other font numbers still show when zoomed out.
        if (this.showLabels) {
            canvas.setClip(left, left + viewWidth, top + viewHeight + 12, top + 12);
            for (MapLabels.MapLabel label : labels.labels) {
                // Small labels are hidden when zoomed out
                if (this.zoom < 1.0f * 0.99f && label.font == 0)
                    continue;
                int labelX = mapImage.array.width - (label.x * 3);
                int labelY = label.y * 3;
                int screenX = (int) (((labelX - offsetX)) * zoom);
                int screenY = (int) (((labelY - offsetY)) * zoom);

                int textWidth = canvas.stringWidth(label.font, label.text);
                int textHeight = canvas.fontHeight(label.font);
                // A % marks a further line, so the vertical bounds test allows 12 extra pixels for
                // such labels.
                int additionalHeight = label.text.contains("%") ? 12 : 0;

                boolean drawLabel = false;

                // The horizontal test uses the full text width on the right and half of it on the
                // left. The vertical test adds the text height plus any extra on both sides,
                // measured against the map area below the title bar.
                if (left + screenX - textWidth <= left + viewWidth && screenX + (textWidth / 2) + left >= left) {
                    if (top + screenY + (textHeight + additionalHeight) >= top + 12 && top + screenY - (textHeight + additionalHeight) <= top + viewHeight) {
                        drawLabel = true;
                    }
                }

                if (drawLabel) {
                    screenX += left;
                    screenY += top + 12;

                    // The text is centered on the point and drawn three times: shifted 1 left,
                    // then shifted 1 up, both in the shadow colour, and finally in the label
                    // colour on top.
                    int textX = screenX - textWidth / 2;
                    int textY = screenY - textHeight / 2;
                    int shadow = 0x0F0F0F;
                    canvas.drawTextWrapped(label.text, textX - 1, textY, 400, label.font, shadow, true, false);
                    canvas.drawTextWrapped(label.text, textX, textY - 1, 400, label.font, shadow, true, false);
                    canvas.drawTextWrapped(label.text, textX, textY, 400, label.font, label.color, true, false);

                }
            }
            canvas.resetClip();
        }

        // The player marker maps the client's base plus offset position like an icon. It draws a 6
        // by 6 box with its top-left corner on the point, and the name 2 pixels above it with the
        // same two-pass shadow as the labels. No bounds test is made here; only the clip limits
        // it.
        if (showPosition) {
            int playerX = this.client.playerBaseX + this.client.playerOffsetX;
            int playerY = this.client.playerBaseY + this.client.playerOffsetY;
            canvas.setClip(left, left + viewWidth, top + viewHeight + 12, top + 12);
            int screenX = (int) (((mapImage.array.width - (playerX * 3) - offsetX)) * zoom);
            int screenY = (int) (((playerY * 3) - offsetY) * zoom);
            screenX += left;
            screenY += top + 12;
            canvas.fillRect(screenX, screenY, 6, 6, 0xFFFFFF, 255);
            canvas.drawRect(screenX, 6, screenY, 6, 0x0);
            String playerName = this.client.localPlayer.name;
            int shadow = 0x0F0F0F;
            canvas.drawString(playerName, screenX - 1, screenY - 2, shadow, 0);
            canvas.drawString(playerName, screenX, screenY - 2 - 1, shadow, 0);
            canvas.drawString(playerName, screenX, screenY - 2, 0xFFFFFF, 0);
            canvas.resetClip();
        }

        // Each nested test that fails calls clearHover(). The tooltip therefore lasts only while
        // the cursor stays over the map area (right of the side panel when it is open) and within
        // 7.5 pixels of the recorded icon center.
        if (showTooltips) {
            if (client.mouseX >= left + (listOpen ? 140 : 0) && client.mouseY >= top + 12 && client.mouseX <= left + width && client.mouseY <= top + height) {
                if (mouseX >= this.tooltipX - 15F / 2F && mouseX <= this.tooltipX + 15F / 2F) {
                    if (mouseY >= this.tooltipY - 15F / 2F && mouseY <= this.tooltipY + 15F / 2F) {
                        if (tooltipVisible && hoveredIcon != null) {
                            String longestLine = hoveredIcon.text;
                            int amount = -1;
                            int longest = 0;
                            if (hoveredIcon.text.contains("%")) {
                                // For a multi-line tooltip, amount ends up as the number of lines
                                // minus 1. longestLine becomes the longest line, which sets the box
                                // width. Each extra line adds 14 pixels to the height.
                                String[] s = hoveredIcon.text.split("%");
                                for (int i = 0; i < s.length; i++) {
                                    amount++;
                                    if (longest < s[i].length()) {
                                        longest = s[i].length();
                                        longestLine = s[i];
                                    }

                                }
                            }
                            // If the box would cross the view's right edge, tooltipMouseX is
                            // lowered by the text width plus 12 and stored. With a box x of
                            // tooltipMouseX + 7 and a width of text width + 5, the box's right
                            // edge then lands on the cursor x that was captured.
                            if (tooltipMouseX + canvas.stringWidth(2, longestLine) + 5 > left + viewWidth) {
                                tooltipMouseX -= canvas.stringWidth(2, longestLine) + 12;
                            }
                            // The box is as wide as the longest line plus 5, and its top is the
                            // capture point minus one font height plus 35. A three-line text such
                            // as A%B%C gives amount 2 and a height of fontHeight + 1 + 28.
                            canvas.fillBox(tooltipMouseX + 7, tooltipMouseY - canvas.fontHeight(2) + 35, canvas.stringWidth(2, longestLine) + 5, canvas.fontHeight(2) + 1 + (amount > -1 ? amount * 14 : 0), 0xffffa0);
                            canvas.drawRect(tooltipMouseX + 7, canvas.stringWidth(2, longestLine) + 5, tooltipMouseY - canvas.fontHeight(2) + 35, canvas.fontHeight(2) + 1 + (amount > -1 ? (amount * 14) : 0), 0);
                            canvas.drawTextWrapped(hoveredIcon.text, tooltipMouseX + 2 + 7, tooltipMouseY + 33, 400, 2, 0, true, false);
                            // Clicking an icon that has a target recenters the view on it and
                            // resets zoom to its starting value; the click is not consumed.
                            if (client.mouseButton == 1 && hoveredIcon.targetX > -1 && hoveredIcon.targetY > -1) {
                                centerOn(hoveredIcon.targetX, hoveredIcon.targetY);
                                zoom = 0.9999999f;
                                clearHover();
                            }
                        } else {
                            clearHover();
                        }
                    } else {
                        clearHover();
                    }
                } else {
                    clearHover();
                }
            } else {
                clearHover();
            }
        }

        // List input is handled before the panel is drawn, so the scroll position that
        // drawSidePanel reads already reflects this frame's wheel and mouse.
        if (this.listOpen) {
            this.widgets.resetList(this.listId);
            this.widgets.handleMouse(mouseX, mouseY, mouseDown, this.client.mouseWheel);
            drawSidePanel(canvas);
        }
        // Search results are group names that contain the typed text, ignoring case, taken in the
        // map's iteration order. They stack upward from the bottom of the map area, 20 pixels per
        // row. Clicking one centers the view on its stored coordinates and clears the text; the
        // search stays open.
        if (this.searchOpen) {
            String text = this.widgets.getText(this.searchId);
            if (text != null && text.length() > 0) {
                int resultX = left + 46;
                int resultY = top + height - 18;
                int dy = 0;
                for (Map.Entry<String, MapLabels.MapLabelGroup> entry : labels.groups.entrySet()) {
                    if (!entry.getKey().toLowerCase().contains(text.toLowerCase())) {
                        continue;
                    }
                    // The count check comes after the filter, so names that do not match never use
                    // up one of the 12 rows.
                    if (dy >= 12) {
                        break;
                    }
                    int rowColor = 0x303030;
                    if (client.mouseX >= resultX && client.mouseX < resultX + 214 && client.mouseY >= resultY - (dy * 20) && client.mouseY <= resultY - (dy * 20) + 19) {
                        rowColor = 0x5F574D;
                        if (client.mouseButton == 1) {
                            centerOn(entry.getValue().x, entry.getValue().y);
                            widgets.texts[this.searchId] = "";
                        }
                    }
                    canvas.fillBox(resultX, resultY - (dy * 20), 214, 20, rowColor);
                    canvas.drawString(entry.getKey(), resultX + 5, resultY - (dy * 20) + 13, 0xffffff, 1);
                    dy++;
                }
            }
        }
        // Drawn last so the search field and the list sit above every map layer.
        widgets.draw();
    }

    /**
     * Resets every tooltip field to its empty value (false, null or -1), which lets the next
     * frame's icon pass pick a new hovered icon.
     */
    public final void clearHover() {
        this.tooltipVisible = false;
        this.hoveredIcon = null;
        this.tooltipX = -1;
        this.tooltipY = -1;
        this.tooltipMouseX = -1;
        this.tooltipMouseY = -1;
    }

    /**
     * Centers the view on the given map coordinates.
     */
    public void centerOn(int x, int y) {
        // Uses the mirrored, tripled mapping shared with icons, labels and the player marker: with
        // image width W, centerOn(100, 655) gives centerX = W - 300 and centerY = 1965. Only the
        // center changes here; draw() derives the offsets on its next call.
        this.centerX = mapImage.array.width - (x * 3);
        this.centerY = y * 3;
    }

    /**
     * Action passed to drawToggle and drawButton. run() is called from inside draw() on the frame
     * the control fires, so it can change this map's fields directly, as the side panel's
     * anonymous toggles do.
     */
    public static abstract class Callback {
        public abstract void run();
    }
}
