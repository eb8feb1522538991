/*
 * Lets a build name the IGameAgent class that GameAgentFactory loads.
 */
package com.elberel.game.agent;

public interface IGameAgentHint {

	String getGameAgentClassName();

}
