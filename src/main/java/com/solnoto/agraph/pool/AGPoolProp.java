package com.solnoto.agraph.pool;

/**
 * Enum class for the valid AGPool constructor config argument property key constants.
 * 
 * Follow  <a href="http://tomcat.apache.org/tomcat-7.0-doc/jdbc-pool.html#Common_Attributes">
 * tomcat jdbc pool configuration</a> as the model.
 */
public enum AGPoolProp {

    /**
     * (int) number of connections that will be established when pool started.<br>
     * default: 0
     */ 
     initialSize
	/**
	 * (boolean) shutdown pool on VM shutdown.<br>
	 * default: false.
	 */
	,shutdownHook
	/**
	 * (int) minimum number of established connections that should be kept in the pool at all times. <br>
	 * The connection pool can shrink below this number if idle validation is not run or
	 *  connections are not idle for long enough.
	 */		   
	 ,minIdle
	/**
	 * (int) Maximum number of connections that should be kept in the pool at all times.
	 */
	 ,maxIdle
	/**
	 * (int) The maximum number of active connections that can be allocated from this pool at the same time.
	 */		  
	 ,maxActive
	 /**
	  * (long or int) maximum time to wait for a connection.
	  * Similar to Socket connect timeout. millis.
	  */		
	 ,maxWait
	/**
	 * (boolean) validate before borrowing from pool.
	 */
	 ,testOnBorrow
	/**
	 * (boolean) validate before put back to pool.
	 */
	 ,testOnReturn
	/**
	 * (long or int) sleep time period for the idle object evictor thread (in milliseconds). <br>
	 * When non-positive no idle object evictor thread will be run.
	 */		  
	 ,timeBetweenEvictionRunsMillis
	/**
	 * (long or int) minimum amount of time (in milliseconds) an object may sit idle in the pool 
	 * before it is eligible for eviction due to idle time. <br>
	 * The idle object evictor thread will check idle connections to validate and evict.
	 * When non-positive, no connection will be evicted due to having been long idle.
	 */
	 ,minEvictableIdleTimeMillis
	/**
	 * (boolean) validate before use when idle. <br>
	 * The value of this property is ignored when timeBetweenEvictionRunsMillis is non-positive.
	 */
	 ,testWhileIdle
	/**
	 * (long or int) minimum amount of time an object may sit idle in the pool before it is eligible 
	 * for eviction by the idle object evictor (if any), with the extra condition that at least 
	 * "minIdle" amount of object remain in the pool. <br>
	 * When non-positive, no objects will be evicted from the pool due to idle time alone.
	 */
	 ,softMinEvictableIdleTimeMillis
	/**
	 * (int) The number of objects to examine during each run of the idle object evictor thread (if any).
	 */
	 ,numTestsPerEvictionRun
}
