package com.galvoria.loong;

/**
 * The player's team. CommonData.team holds one; nothing in the game reads or fills it.
 */
public class Team
{
}
