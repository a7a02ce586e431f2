/*
 * Lists the kinds of map places, and each kind carries a fixed integer index.
 */
package c.g.a.places;

/**
 * Each index equals the constant's position, from 0 to 59, so it matches ordinal(); keep the two
 * in step when adding or reordering constants.
 */
public enum PlaceType {
	ALTAR(0),
	BANK(1),
	BED(2),
	DUNGEON(3),
	QUEST(4),
	AMULET_SHOP(5),
	APOTHECARY(6),
	RANGED_SHOP(7),
	ARMOUR_SHOP(8),
	AXE_SHOP(9),
	CHAINMAIL_SHOP(10),
	CLOTHES_SHOP(11),
	COOKING_SHOP(12),
	CRAFTING_SHOP(13),
	FISHING_SHOP(14),
	FOOD_SHOP(15),
	GEM_SHOP(16),
	GENERAL_STORE(17),
	HELMET_SHOP(18),
	HERBLAW_SHOP(19),
	JEWELLERY_SHOP(20),
	KEBAB_SHOP(21),
	LEGS_SHOP(22),
	MACE_SHOP(23),
	MAGIC_SHOP(24),
	PUB(25),
	SCIMITAR_SHOP(26),
	SHIELD_SHOP(27),
	SILK_TRADER(28),
	SKIRT_SHOP(29),
	STAFF_SHOP(30),
	SWORD_SHOP(31),
	TANNERY(32),
	ANVIL(33),
	COMBAT_TRAINING(34),
	FISHING_SPOT(35),
	FURNACE(36),
	PICKLOCK(37),
	MINING_SITE(38),
	RARE_TREES(39),
	SPINNING_WHEEL(40),
	MAP_LINK(41),
	TRANSPORTATION(42),
	WATER_SOURCE(43),
	MAKEOVER_MAGE(44),
	AGILITY_TRAINING(45),
	COOKING_RANGE(46),
	AGILITY_SHORTCUT(47),
	POTTERY_WHEEL(48),
	MINING_SHOP(49),
	DYE_TRADER(50),
	ROPE_TRADER(51),
	SANDPIT(52),
	WINDMILL(53),
	TEA_TRADER(54),
	FUR_TRADER(55),
	CANDLE_SHOP(56),
	MINIGAME(57),
	SILVER_SHOP(58),
	/**
	 * SPICE_SHOP ends the list with index 59, giving sixty constants.
	 */
	SPICE_SHOP(59);

	public final int index;

	PlaceType(int index) {
		this.index = index;
	}

	/**
	 * Returns the same value as the public index field.
	 */
	public int getIndex() {
		return index;
	}
}
