// Stand-in for the Umeng social SDK (com.umeng.socialize): the share entity of a share result.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
