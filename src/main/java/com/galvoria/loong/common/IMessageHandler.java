package com.galvoria.loong.common;

import com.galvoria.loong.net.UWAPSegment;

/**
 * A form that takes server segments while it is open: CommonProcessor.registerMessageHandler
 * adds it, and handleSegment offers each segment to the handlers in order. Returning true claims
 * the segment, so CommonProcessor does not handle it again.
 */
public interface IMessageHandler
{

	/**
	 * Return false to let the next handler, then CommonProcessor, see the segment.
	 */
	boolean handleSegment(UWAPSegment segment);
}
