/*
 * Picks the IGameAgent implementation at runtime: a hint class with a fixed name, if present,
 * names the agent class, which is then instantiated by reflection.
 */
package com.elberel.game.agent;

import com.elberel.game.agent.impl.YWGameAgent;

/**
 * 根据SDK选择的渠道，进行创建
 * 简单的工厂
 */
public class GameAgentFactory {

	private static String CLASS_AGENT_HINT = "com.elberel.game.agent.impl.GameAgentHint";
	
	public static IGameAgent getDefaultAgent() {
		try {
			Class<?> hint_impl = Class.forName(CLASS_AGENT_HINT);
			if( hint_impl!=null ) {
				IGameAgentHint hint = (IGameAgentHint) hint_impl.newInstance();
				String clazz_gameagent = hint.getGameAgentClassName();
				Class<?> impl = Class.forName(clazz_gameagent);
				if( impl!=null ) {
					return (IGameAgent) impl.newInstance();
				}
			}			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// Reached when the hint class or the named class is missing or cannot be instantiated;
		// YWGameAgent is then used.
		return new YWGameAgent();
	}

}
