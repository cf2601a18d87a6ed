/*
 * The element type of the kept LogistticsData.track (existing.thrift). Its own file,
 * so that existing.thrift can include it without a circular include.
 */
namespace java com.belvetia.bloodpressure.rpc

struct LogistticsTrack {
}
