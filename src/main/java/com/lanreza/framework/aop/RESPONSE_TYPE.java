package com.lanreza.framework.aop;

/**
 * 사용자 요청에 대하여 데이터를 처리하고 응답할 타입결정
 * JSON,HTML,MOVE
 */
public enum RESPONSE_TYPE {

	/**
	 * JSON, HTML and MOVE are the only response kinds.
	 */
	JSON,HTML,MOVE
}
